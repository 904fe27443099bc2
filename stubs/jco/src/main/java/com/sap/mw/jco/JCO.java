/*
 * Stand-in for SAP JCo 2 (com.sap.mw.jco), which no registry serves: only the members that
 * 002_sap and 003_adapter call, written from those callers. Values live in records whose fields
 * have a name and a type; a client talks to the in-process stand-in SAP system of package
 * standin.sap, registered under its host name.
 */
package com.sap.mw.jco;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.sap.SapSystem;

public final class JCO {

	public static final int TYPE_CHAR = 0;
	public static final int TYPE_DATE = 1;
	public static final int TYPE_NUM = 6;
	public static final int TYPE_FLOAT = 7;
	public static final int TYPE_INT = 8;
	public static final int TYPE_STRUCTURE = 17;
	public static final int TYPE_TABLE = 99;

	public static final int IMPORT_PARAMETER = 1;
	public static final int EXPORT_PARAMETER = 2;
	public static final int OPTIONAL_PARAMETER = 4;

	private static final List traceListeners = new ArrayList();

	private JCO() {
	}

	/**
	 * This stub ignores the system number, unlike JCo, which uses it with the host to reach the
	 * application server; here the host only names a registered system.
	 */
	public static Client createClient(String client, String user, String password, String language,
			String host, String systemNumber) {
		return new Client(client, user, password, language, host);
	}

	/**
	 * This stub also ignores the gateway host and service, unlike JCo, which uses them to reach
	 * the SAP gateway.
	 */
	public static Client createClient(String client, String user, String password, String language,
			String host, String systemNumber, String gwHost, String gwServer) {
		return new Client(client, user, password, language, host);
	}

	public static void addTraceListener(TraceListener listener) {
		synchronized (traceListeners) {
			traceListeners.add(listener);
		}
	}

	public static void removeTraceListener(TraceListener listener) {
		synchronized (traceListeners) {
			traceListeners.remove(listener);
		}
	}

	static void trace(int level, String message) {
		synchronized (traceListeners) {
			for (int i = 0; i < traceListeners.size(); i++) {
				((TraceListener) traceListeners.get(i)).trace(level, message);
			}
		}
	}

	public interface TraceListener {
		void trace(int level, String message);
	}

	/** Error of the JCo layer; the key names its kind. */
	public static class Exception extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public static final String JCO_ERROR_COMMUNICATION = "JCO_ERROR_COMMUNICATION";
		public static final String JCO_ERROR_LOGON_FAILURE = "JCO_ERROR_LOGON_FAILURE";
		public static final String JCO_ERROR_FIELD_NOT_FOUND = "JCO_ERROR_FIELD_NOT_FOUND";
		public static final String JCO_ERROR_CONVERSION = "JCO_ERROR_CONVERSION";
		public static final String JCO_ERROR_ILLEGAL_STATE = "JCO_ERROR_ILLEGAL_STATE";
		public static final String JCO_ERROR_FUNCTION_NOT_FOUND = "JCO_ERROR_FUNCTION_NOT_FOUND";

		private final String key;

		public Exception(String key, String message) {
			super(message);
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/** A value that cannot be converted to the type asked for. */
	public static class ConversionException extends Exception {
		private static final long serialVersionUID = 1L;

		public ConversionException(String message) {
			super(JCO_ERROR_CONVERSION, message);
		}
	}

	/** An exception raised by the ABAP function module; the key is the exception's name. */
	public static class AbapException extends Exception {
		private static final long serialVersionUID = 1L;

		public AbapException(String key, String message) {
			super(key, message);
		}
	}

	/** Names, types and flags of the fields of a record. */
	public static class MetaData {
		private final String name;
		private final List names = new ArrayList();
		private final List types = new ArrayList();
		private final List records = new ArrayList();
		private final List flags = new ArrayList();

		public MetaData(String name) {
			this.name = name;
		}

		public MetaData addInfo(String fieldName, int type) {
			return addInfo(fieldName, type, null, 0);
		}

		/** A structure or table field takes the metadata of its record. */
		public MetaData addInfo(String fieldName, int type, MetaData record, int fieldFlags) {
			names.add(fieldName);
			types.add(new Integer(type));
			records.add(record);
			flags.add(new Integer(fieldFlags));
			return this;
		}

		public String getName() {
			return name;
		}

		public int getFieldCount() {
			return names.size();
		}

		public String getName(int index) {
			return (String) names.get(index);
		}

		public int getType(int index) {
			return ((Integer) types.get(index)).intValue();
		}

		public MetaData getRecordMetaData(int index) {
			return (MetaData) records.get(index);
		}

		public int getFlags(int index) {
			return ((Integer) flags.get(index)).intValue();
		}

		public int indexOf(String fieldName) {
			return names.indexOf(fieldName);
		}
	}

	/** Fields by name and index over one current row (a table has many rows, a cursor). */
	public abstract static class Record {
		protected final MetaData metaData;
		protected final List rows = new ArrayList();
		protected final List initialized = new ArrayList();
		protected int row;

		Record(MetaData metaData) {
			this.metaData = metaData;
		}

		protected void addRow() {
			Object[] values = new Object[metaData.getFieldCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = initial(i);
			}
			rows.add(values);
			initialized.add(new boolean[values.length]);
			row = rows.size() - 1;
		}

		private Object initial(int i) {
			switch (metaData.getType(i)) {
			case TYPE_INT:
				return new Integer(0);
			case TYPE_FLOAT:
				return new Double(0);
			case TYPE_DATE:
				return null;
			case TYPE_STRUCTURE:
				return new Structure(metaData.getRecordMetaData(i));
			case TYPE_TABLE:
				return new Table(metaData.getRecordMetaData(i));
			default:
				return "";
			}
		}

		private Object[] current() {
			if (rows.isEmpty()) {
				throw new Exception(Exception.JCO_ERROR_ILLEGAL_STATE, "No current row in " + metaData.getName());
			}
			return (Object[]) rows.get(row);
		}

		public MetaData getMetaData() {
			return metaData;
		}

		public int getFieldCount() {
			return metaData.getFieldCount();
		}

		public String getName(int index) {
			return metaData.getName(index);
		}

		public boolean hasField(String name) {
			return metaData.indexOf(name) >= 0;
		}

		protected int indexOf(String name) {
			int index = metaData.indexOf(name);
			if (index < 0) {
				throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "Field " + name + " is not a member of "
						+ metaData.getName());
			}
			return index;
		}

		public boolean isStructure(int index) {
			return metaData.getType(index) == TYPE_STRUCTURE;
		}

		public boolean isTable(int index) {
			return metaData.getType(index) == TYPE_TABLE;
		}

		public boolean isTable(String name) {
			return isTable(indexOf(name));
		}

		public Object getValue(int index) {
			return current()[index];
		}

		public Object getValue(String name) {
			return getValue(indexOf(name));
		}

		public void setValue(Object value, int index) {
			current()[index] = convert(index, value);
			((boolean[]) initialized.get(row))[index] = true;
		}

		public void setValue(Object value, String name) {
			setValue(value, indexOf(name));
		}

		public void setValue(char value, String name) {
			setValue(String.valueOf(value), name);
		}

		public String getString(String name) {
			return getField(name).getString();
		}

		public Field getField(int index) {
			return new Field(this, index);
		}

		public Field getField(String name) {
			return getField(indexOf(name));
		}

		public Structure getStructure(int index) {
			if (!isStructure(index)) {
				throw new ConversionException(getName(index) + " is not a structure");
			}
			return (Structure) getValue(index);
		}

		public Structure getStructure(String name) {
			return getStructure(indexOf(name));
		}

		public Table getTable(int index) {
			if (!isTable(index)) {
				throw new ConversionException(getName(index) + " is not a table");
			}
			return (Table) getValue(index);
		}

		public Table getTable(String name) {
			return getTable(indexOf(name));
		}

		public FieldIterator fields() {
			return new FieldIterator(this);
		}

		boolean isInitialized(int index) {
			if (isStructure(index)) {
				boolean[] set = (boolean[]) getStructure(index).initialized.get(0);
				for (int i = 0; i < set.length; i++) {
					if (set[i]) {
						return true;
					}
				}
				return false;
			}
			return !rows.isEmpty() && ((boolean[]) initialized.get(row))[index];
		}

		private Object convert(int index, Object value) {
			int type = metaData.getType(index);
			String name = getName(index);
			if (type == TYPE_STRUCTURE || type == TYPE_TABLE) {
				throw new ConversionException("Cannot set a value into " + name);
			}
			if (value == null) {
				return initial(index);
			}
			switch (type) {
			case TYPE_INT:
				return new Integer(value instanceof Number ? ((Number) value).intValue() : (int) toNumber(name, value));
			case TYPE_FLOAT:
				return new Double(value instanceof Number ? ((Number) value).doubleValue() : toNumber(name, value));
			case TYPE_DATE:
				return value instanceof Date ? new Date(((Date) value).getTime()) : toDate(name, String.valueOf(value));
			default:
				if (value instanceof Date) {
					return new SimpleDateFormat("yyyyMMdd").format((Date) value);
				}
				if (value instanceof Boolean) {
					return ((Boolean) value).booleanValue() ? "X" : "";
				}
				return String.valueOf(value);
			}
		}
	}

	static double toNumber(String name, Object value) {
		String text = String.valueOf(value).trim();
		if (text.length() == 0) {
			return 0;
		}
		try {
			double number = Double.parseDouble(text);
			if (Double.isNaN(number) || Double.isInfinite(number)) {
				throw new NumberFormatException(text);
			}
			return number;
		} catch (NumberFormatException e) {
			throw new ConversionException("Cannot convert '" + text + "' of " + name + " to a number");
		}
	}

	static Date toDate(String name, String text) {
		String value = text.trim();
		if (value.length() == 0 || "00000000".equals(value)) {
			return null;
		}
		String pattern = value.indexOf('-') > 0 ? "yyyy-MM-dd" : "yyyyMMdd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			if (value.length() != pattern.length()) {
				throw new ParseException(value, 0);
			}
			return format.parse(value);
		} catch (ParseException e) {
			throw new ConversionException("Cannot convert '" + value + "' of " + name + " to a date");
		}
	}

	/** One field of a record, read at the record's current row. */
	public static class Field {
		private final Record record;
		private final int index;

		Field(Record record, int index) {
			this.record = record;
			this.index = index;
		}

		public String getName() {
			return record.getName(index);
		}

		public Object getValue() {
			return record.getValue(index);
		}

		public void setValue(Object value) {
			record.setValue(value, index);
		}

		public void setValue(char value) {
			record.setValue(String.valueOf(value), index);
		}

		public String getString() {
			Object value = getValue();
			if (isStructure() || isTable()) {
				throw new ConversionException("Cannot convert " + getName() + " to a string");
			}
			if (value instanceof Date) {
				return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
			}
			return value == null ? "" : String.valueOf(value);
		}

		public int getInt() {
			return (int) getDouble();
		}

		public double getDouble() {
			Object value = getValue();
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			if (value instanceof String) {
				return toNumber(getName(), value);
			}
			throw new ConversionException("Cannot convert " + getName() + " to a number");
		}

		public Date getDate() {
			Object value = getValue();
			if (value == null || value instanceof Date) {
				return (Date) value;
			}
			if (value instanceof String) {
				return toDate(getName(), (String) value);
			}
			throw new ConversionException("Cannot convert " + getName() + " to a date");
		}

		public boolean isStructure() {
			return record.isStructure(index);
		}

		public boolean isTable() {
			return record.isTable(index);
		}

		public Structure getStructure() {
			return record.getStructure(index);
		}

		public Table getTable() {
			return record.getTable(index);
		}

		public boolean isInitialized() {
			return record.isInitialized(index);
		}

		/**
		 * This stub always returns true, unlike JCo, where a parameter list can switch a parameter
		 * off with setActive.
		 */
		public boolean isActive() {
			return true;
		}

		public boolean isOptional() {
			return (record.metaData.getFlags(index) & OPTIONAL_PARAMETER) != 0;
		}

		public boolean isImport() {
			return (record.metaData.getFlags(index) & IMPORT_PARAMETER) != 0;
		}

		public boolean isExport() {
			return (record.metaData.getFlags(index) & EXPORT_PARAMETER) != 0;
		}
	}

	public static class FieldIterator {
		private final Record record;
		private int next;

		FieldIterator(Record record) {
			this.record = record;
		}

		public boolean hasNextFields() {
			return next < record.getFieldCount();
		}

		public Field nextField() {
			return record.getField(next++);
		}
	}

	public static class Structure extends Record {
		public Structure(MetaData metaData) {
			super(metaData);
			addRow();
		}
	}

	public static class ParameterList extends Record {
		public ParameterList(MetaData metaData) {
			super(metaData);
			addRow();
		}
	}

	/** Rows of the same fields with a row cursor. */
	public static class Table extends Record {
		public Table(MetaData metaData) {
			super(metaData);
		}

		public String getName() {
			return metaData.getName();
		}

		public int getNumRows() {
			return rows.size();
		}

		public int getNumColumns() {
			return getFieldCount();
		}

		public boolean isEmpty() {
			return rows.isEmpty();
		}

		/** Adds a row of initial values and moves the cursor to it. */
		public void appendRow() {
			addRow();
		}

		public void firstRow() {
			row = 0;
		}

		/** Moves to the next row; false, and the cursor stays, at the last one. */
		public boolean nextRow() {
			if (row + 1 < rows.size()) {
				row++;
				return true;
			}
			return false;
		}

		boolean isInitialized(int index) {
			return !rows.isEmpty();
		}
	}

	/** One call of a function module: its import, export and table parameters. */
	public static class Function {
		private final String name;
		private final ParameterList importList;
		private final ParameterList exportList;
		private final ParameterList tableList;

		public Function(String name, MetaData imports, MetaData exports, MetaData tables) {
			this.name = name;
			this.importList = list(imports);
			this.exportList = list(exports);
			this.tableList = list(tables);
		}

		private static ParameterList list(MetaData metaData) {
			return metaData == null || metaData.getFieldCount() == 0 ? null : new ParameterList(metaData);
		}

		public String getName() {
			return name;
		}

		public ParameterList getImportParameterList() {
			return importList;
		}

		public ParameterList getExportParameterList() {
			return exportList;
		}

		public ParameterList getTableParameterList() {
			return tableList;
		}

		/** Writes the parameters, with their current values, as XML. */
		public void writeXML(String file) {
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xml.append("<FUNCTION NAME=\"").append(escape(name)).append("\">\n");
			writeList(xml, "IMPORT", importList);
			writeList(xml, "EXPORT", exportList);
			writeList(xml, "TABLES", tableList);
			xml.append("</FUNCTION>\n");
			try {
				Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				try {
					writer.write(xml.toString());
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				throw new Exception(Exception.JCO_ERROR_ILLEGAL_STATE, "Cannot write " + file + ": " + e.getMessage());
			}
		}

		private static void writeList(StringBuffer xml, String tag, ParameterList list) {
			if (list != null) {
				xml.append('<').append(tag).append(">\n");
				writeFields(xml, list);
				xml.append("</").append(tag).append(">\n");
			}
		}

		private static void writeFields(StringBuffer xml, Record record) {
			for (int i = 0; i < record.getFieldCount(); i++) {
				String field = escape(record.getName(i));
				xml.append('<').append(field).append('>');
				if (record.isTable(i)) {
					Table table = record.getTable(i);
					int current = table.row;
					for (int r = 0; r < table.getNumRows(); r++) {
						table.row = r;
						xml.append("<item>");
						writeFields(xml, table);
						xml.append("</item>");
					}
					table.row = current;
				} else if (record.isStructure(i)) {
					writeFields(xml, record.getStructure(i));
				} else {
					xml.append(escape(record.getField(i).getString()));
				}
				xml.append("</").append(field).append(">\n");
			}
		}

		private static String escape(String text) {
			return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
		}
	}

	/** A connection to the SAP system registered under the host name. */
	public static class Client {
		private final String client;
		private final String user;
		private final String password;
		private final String language;
		private final String host;
		private SapSystem system;

		Client(String client, String user, String password, String language, String host) {
			this.client = client;
			this.user = user;
			this.password = password;
			this.language = language;
			this.host = host;
		}

		public void connect() {
			SapSystem found = SapSystem.lookup(host);
			if (found == null) {
				throw new Exception(Exception.JCO_ERROR_COMMUNICATION, "Connect to SAP gateway failed: host " + host + " unknown");
			}
			if (!found.checkLogon(user, password)) {
				throw new Exception(Exception.JCO_ERROR_LOGON_FAILURE, "Name or password is incorrect");
			}
			system = found;
			trace(1, "connect " + user + "@" + host + " client " + client + " language " + language);
		}

		public void disconnect() {
			system = null;
			trace(1, "disconnect " + user + "@" + host);
		}

		public boolean isAlive() {
			return system != null;
		}

		SapSystem connected() {
			if (system == null) {
				throw new Exception(Exception.JCO_ERROR_ILLEGAL_STATE, "Client is not connected");
			}
			return system;
		}

		/**
		 * Runs the function module; the tables reach it, and come back, with their cursor on the
		 * first row, as freshly received data.
		 */
		public void execute(Function function) {
			trace(2, "execute " + function.getName());
			SapSystem target = connected();
			firstRows(function);
			target.execute(function);
			firstRows(function);
		}

		private static void firstRows(Function function) {
			ParameterList tables = function.getTableParameterList();
			for (int i = 0; tables != null && i < tables.getFieldCount(); i++) {
				tables.getTable(i).firstRow();
			}
		}

		public String createTID() {
			return connected().createTID();
		}

		public String getUser() {
			return user;
		}
	}

	public static class BasicRepository {
		private final Client client;

		BasicRepository(String name, Client client) {
			this.client = client;
		}

		/** The template of the function module, or null when the system has none of that name. */
		public IFunctionTemplate getFunctionTemplate(String functionName) {
			return client.connected().getFunctionTemplate(functionName);
		}
	}

	public static class Repository extends BasicRepository {
		public Repository(String name, Client client) {
			super(name, client);
		}
	}
}
