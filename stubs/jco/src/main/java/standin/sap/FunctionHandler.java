/*
 * Stand-in SAP system (not a real one): the ABAP logic of one function module of the stand-in,
 * written by whoever registers the module.
 */
package standin.sap;

import com.sap.mw.jco.JCO;

public interface FunctionHandler {

	/** Reads the imports of the call and fills its exports and tables; may throw JCO.AbapException. */
	void handle(JCO.Function function);
}
