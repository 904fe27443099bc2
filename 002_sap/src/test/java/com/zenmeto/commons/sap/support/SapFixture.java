/*
 * Registers the SAP system under HOST with the DEMO user and defines two function modules, plus
 * the connection factory an application would configure for that host and user. Z_ORDER_GET echoes
 * its inputs into STATUS so tests can see what the template sent, and it also fills a header,
 * attributes and lines. Z_ORDER_LIST returns three orders and their detail rows for the given
 * customer. Each new fixture registers HOST again.
 */
package com.zenmeto.commons.sap.support;

import com.sap.mw.jco.JCO;
import com.zenmeto.commons.sap.adapter.spi.ManagedConnectionFactoryImpl;

import javax.resource.cci.ConnectionFactory;

import standin.sap.FunctionHandler;
import standin.sap.FunctionModule;
import standin.sap.SapSystem;

/**
 * The stand-in system with the order BAPIs of the test mappings, and the adapter's connection
 * factory set up for it as an application does.
 */
public class SapFixture {

	/**
	 * Both the JCO clients in the tests and the connection factory use this host name.
	 */
	public static final String HOST = "sap-orders";

	public final SapSystem system = SapSystem.register(HOST).addUser("DEMO", "secret");

	public SapFixture() {
		FunctionModule get = system.addFunction("Z_ORDER_GET", new FunctionHandler() {
			public void handle(JCO.Function function) {
				JCO.ParameterList in = function.getImportParameterList();
				JCO.ParameterList out = function.getExportParameterList();
				// For "BAD" only RETURN is filled, with type E and a message, and the header stays
				// empty.
				if ("BAD".equals(in.getString("ORDER_ID"))) {
					out.getStructure("RETURN").setValue("E", "TYPE");
					out.getStructure("RETURN").setValue("Pedido no existe", "MESSAGE");
					return;
				}
				JCO.Structure header = out.getStructure("HEADER");
				// For ORDER_ID "A1" and LANG "ES" the code is "A1-ES". AMOUNT and CREATED are set
				// as text on float and date fields.
				header.setValue(in.getString("ORDER_ID") + "-" + in.getString("LANG"), "CODE");
				header.setValue("12.5", "AMOUNT");
				header.setValue("20261201", "CREATED");
				// STATUS is built as CHANNEL, '|', each CODES value followed by a comma, '|', then
				// each FIELDS component marked "X". For example:
				// "web|C1,C2,|CODE,AMOUNT,CREATED,".
				StringBuffer status = new StringBuffer(in.getString("CHANNEL")).append('|');
				JCO.Table codes = function.getTableParameterList().getTable("CODES");
				// i bounds the loop by the row count, while nextRow advances the current row that
				// getString reads.
				for (int i = 0; i < codes.getNumRows(); i++, codes.nextRow()) {
					status.append(codes.getString("CODE")).append(',');
				}
				status.append('|');
				JCO.FieldIterator fields = in.getStructure("FIELDS").fields();
				while (fields.hasNextFields()) {
					JCO.Field field = fields.nextField();
					if ("X".equals(field.getString())) {
						status.append(field.getName()).append(',');
					}
				}
				out.setValue(status.toString(), "STATUS");
				JCO.Table attributes = function.getTableParameterList().getTable("ATTRIBUTES");
				// ATTRIBUTES columns are NAME, VALUE and NUMBER. COLOR carries text, and SIZE
				// carries the number 42 with an empty VALUE.
				row(attributes, new Object[] {"COLOR", "rojo", null});
				row(attributes, new Object[] {"SIZE", "", new Integer(42)});
				row(attributes, new Object[] {"WEIGHT", "3", null});
				JCO.Table lines = function.getTableParameterList().getTable("LINES");
				row(lines, new Object[] {new Integer(1), "uno"});
				row(lines, new Object[] {new Integer(2), "dos"});
			}
		});
		// Three CHAR imports, plus FIELDS with one CHAR component per field that can be selected.
		get.getImports().addInfo("ORDER_ID", JCO.TYPE_CHAR).addInfo("LANG", JCO.TYPE_CHAR).addInfo("CHANNEL", JCO.TYPE_CHAR)
				.addInfo("FIELDS", JCO.TYPE_STRUCTURE, new JCO.MetaData("FIELDS").addInfo("CODE", JCO.TYPE_CHAR)
						.addInfo("AMOUNT", JCO.TYPE_CHAR).addInfo("CREATED", JCO.TYPE_CHAR), JCO.IMPORT_PARAMETER);
		// The exports are the HEADER structure, STATUS, and RETURN with the layout given by
		// bapiReturn.
		get.getExports().addInfo("HEADER", JCO.TYPE_STRUCTURE, new JCO.MetaData("HEADER").addInfo("CODE", JCO.TYPE_CHAR)
				.addInfo("AMOUNT", JCO.TYPE_FLOAT).addInfo("CREATED", JCO.TYPE_DATE), JCO.EXPORT_PARAMETER)
				.addInfo("STATUS", JCO.TYPE_CHAR)
				.addInfo("RETURN", JCO.TYPE_STRUCTURE, SapSystem.bapiReturn(), JCO.EXPORT_PARAMETER);
		get.addTable(new JCO.MetaData("CODES").addInfo("CODE", JCO.TYPE_CHAR));
		get.addTable(new JCO.MetaData("ATTRIBUTES").addInfo("NAME", JCO.TYPE_CHAR).addInfo("VALUE", JCO.TYPE_CHAR)
				.addInfo("NUMBER", JCO.TYPE_INT));
		get.addTable(new JCO.MetaData("LINES").addInfo("POS", JCO.TYPE_INT).addInfo("TEXT", JCO.TYPE_CHAR));

		FunctionModule list = system.addFunction("Z_ORDER_LIST", new FunctionHandler() {
			public void handle(JCO.Function function) {
				String customer = function.getImportParameterList().getString("CUSTOMER");
				JCO.Table orders = function.getTableParameterList().getTable("ORDERS");
				// Codes run from customer-1 to customer-3, with amounts 10, 20 and 30.
				for (int i = 1; i <= 3; i++) {
					row(orders, new Object[] {customer + "-" + i, new Double(i * 10)});
				}
				JCO.Table details = function.getTableParameterList().getTable("DETAILS");
				// Detail rows hold an order code and a NAME/VALUE pair; for K7 they give K7-1 rojo
				// and K7-2 urgente.
				row(details, new Object[] {customer + "-1", "COLOR", "rojo"});
				row(details, new Object[] {customer + "-2", "NOTE", "urgente"});
				row(details, new Object[] {customer + "-3", "COLOR", "azul"});
			}
		});
		list.getImports().addInfo("CUSTOMER", JCO.TYPE_CHAR);
		list.addTable(new JCO.MetaData("ORDERS").addInfo("CODE", JCO.TYPE_CHAR).addInfo("AMOUNT", JCO.TYPE_FLOAT));
		list.addTable(new JCO.MetaData("DETAILS").addInfo("CODE", JCO.TYPE_CHAR).addInfo("NAME", JCO.TYPE_CHAR)
				.addInfo("VALUE", JCO.TYPE_CHAR));
	}

	/**
	 * Appends a row and sets values by column position, so the array must follow the table's
	 * column order.
	 */
	static void row(JCO.Table table, Object[] values) {
		table.appendRow();
		for (int i = 0; i < values.length; i++) {
			table.setValue(values[i], i);
		}
	}

	/** The connection factory as an application sets it up. */
	public ConnectionFactory connectionFactory() throws Exception {
		// Host, client, system number, user and language match the registered system and its DEMO
		// user.
		ManagedConnectionFactoryImpl managedFactory = new ManagedConnectionFactoryImpl();
		managedFactory.setHost(HOST);
		managedFactory.setClient("100");
		managedFactory.setSystemNumber("00");
		managedFactory.setUserName("DEMO");
		managedFactory.setPassword("secret");
		managedFactory.setLanguage("ES");
		return (ConnectionFactory) managedFactory.createConnectionFactory();
	}
}
