/*
 * Empty class whose SAP mapping must be rejected for its not-null setting.
 */
package com.zenmeto.commons.sap.support;

public class BadNotNullVO {
}
