/*
 * Row entity for LINES; its package-private fields are filled without setters.
 */
package com.zenmeto.commons.sap.support;

public class OrderLineVO {
	int pos;
	String text;
}
