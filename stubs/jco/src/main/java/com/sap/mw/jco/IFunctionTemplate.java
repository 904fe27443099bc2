/*
 * Stand-in for SAP JCo 2 (com.sap.mw.jco), which no registry serves: only the members that
 * 002_sap and 003_adapter call, written from those callers. It talks to the in-process
 * stand-in SAP system of package standin.sap.
 */
package com.sap.mw.jco;

/**
 * Description of a function module; each getFunction() gives a new, empty call of it.
 */
public interface IFunctionTemplate {

	JCO.Function getFunction();
}
