/*
 * Once host, user and password have been set, register adds the user and defines Z_CUSTOMER_FIND
 * with import NAME and table CUSTOMERS of ID, NAME and CITY. Each call fills one row for each
 * entry of the fixed array that matches.
 */
package com.zenmeto.example;

import com.sap.mw.jco.JCO;

import standin.sap.FunctionHandler;
import standin.sap.FunctionModule;
import standin.sap.SapSystem;

/**
 * Registers the stand-in SAP system of the example (not a real SAP system) under the configured
 * host name, with its user and the function module Z_CUSTOMER_FIND over a few customers.
 */
public class ExampleSapSystem {

	private static final String[][] CUSTOMERS = {{"C001", "Ana Lopez", "Madrid"}, {"C002", "Luis Garcia", "Sevilla"},
			{"C003", "Marta Ruiz", "Bilbao"}, {"C004", "Pedro Anaya", "Madrid"}};

	private String host;
	private String user;
	private String password;

	public void setHost(String host) {
		this.host = host;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void register() {
		SapSystem system = SapSystem.register(host).addUser(user, password);
		FunctionModule find = system.addFunction("Z_CUSTOMER_FIND", new FunctionHandler() {
			public void handle(JCO.Function function) {
				// NAME is trimmed and upper-cased. A customer matches when its upper-cased name
				// contains the text or its id equals it. For example, ana finds Ana Lopez and
				// Pedro Anaya, c001 finds C001, and an empty NAME finds all four.
				String name = function.getImportParameterList().getString("NAME").trim().toUpperCase();
				JCO.Table rows = function.getTableParameterList().getTable("CUSTOMERS");
				for (int i = 0; i < CUSTOMERS.length; i++) {
					if (CUSTOMERS[i][1].toUpperCase().indexOf(name) >= 0 || CUSTOMERS[i][0].equals(name)) {
						rows.appendRow();
						for (int j = 0; j < 3; j++) {
							// Columns are set by position, so each array entry must keep the order
							// id, name, city of the table metadata.
							rows.setValue(CUSTOMERS[i][j], j);
						}
					}
				}
			}
		});
		find.getImports().addInfo("NAME", JCO.TYPE_CHAR);
		find.addTable(new JCO.MetaData("CUSTOMERS").addInfo("ID", JCO.TYPE_CHAR).addInfo("NAME", JCO.TYPE_CHAR)
				.addInfo("CITY", JCO.TYPE_CHAR));
	}
}
