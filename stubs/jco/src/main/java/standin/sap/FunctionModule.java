/*
 * Stand-in SAP system (not a real one): a function module is its metadata (import, export and
 * table parameters) and the handler that runs a call of it.
 */
package standin.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

public class FunctionModule implements IFunctionTemplate {

	private final String name;
	private final FunctionHandler handler;
	private final JCO.MetaData imports;
	private final JCO.MetaData exports;
	private final JCO.MetaData tables;

	public FunctionModule(String name, FunctionHandler handler) {
		this.name = name;
		this.handler = handler;
		this.imports = new JCO.MetaData(name + ".IMPORT");
		this.exports = new JCO.MetaData(name + ".EXPORT");
		this.tables = new JCO.MetaData(name + ".TABLES");
	}

	public String getName() {
		return name;
	}

	/** Import parameters; add fields with addInfo. */
	public JCO.MetaData getImports() {
		return imports;
	}

	public JCO.MetaData getExports() {
		return exports;
	}

	public JCO.MetaData getTables() {
		return tables;
	}

	/** Adds a table parameter whose rows have the given columns. */
	public FunctionModule addTable(JCO.MetaData columns) {
		tables.addInfo(columns.getName(), JCO.TYPE_TABLE, columns, 0);
		return this;
	}

	/** A new, empty call of this module. */
	public JCO.Function getFunction() {
		return new JCO.Function(name, imports, exports, tables);
	}

	void run(JCO.Function function) {
		if (handler != null) {
			handler.handle(function);
		}
	}
}
