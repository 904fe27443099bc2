package com.zenmeto.commons.xstream;

import com.zenmeto.commons.util.Utils;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Date;

/** 
 * Convertidor con el formato de fecha ISO.
 * Ya se encarga de convertir las fechas al formato YYYY-MM-DD.
 * Si en el conversor hay que hacer la conversion de
 * formato de interfaz a formato ISO,
 * o a algun otro formato interno hay que desactivar este
 * convertidor
*/
@SuppressWarnings("rawtypes")
public class DateConverter implements Converter {
	private static final String HORA = "hora";
	private static final String TO_STRING = "toString";
	private static final String VALOR = "valor";

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class clazz) {
		// Exact class match only, so subclasses of Date are not handled here.
		return clazz.equals(Date.class);
	}

	/**
	 * Writes three child nodes: "valor" with the date as yyyy-MM-dd, "toString" with
	 * Date.toString(), and "hora" with HH:mm.
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		writer.startNode(VALOR);
		writer.setValue(Utils.formatISODate((Date)value, "yyyy-MM-dd"));
		writer.endNode();
		writer.startNode(TO_STRING);
		writer.setValue(value.toString());
		writer.endNode();
		writer.startNode(HORA);
		writer.setValue(Utils.formatISODate((Date)value, "HH:mm"));
		writer.endNode();
	}

	/**
	 * Reads back what marshal writes: the day from "valor" and the time from "hora".
	 */
	public Object unmarshal(final HierarchicalStreamReader reader, UnmarshallingContext context) {
		String valor = null;
		String hora = null;
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if (VALOR.equals(reader.getNodeName())) {
				valor = reader.getValue();
			} else if (HORA.equals(reader.getNodeName())) {
				hora = reader.getValue();
			}
			reader.moveUp();
		}
		return Utils.parseISODate(hora != null ? valor + " " + hora + ":00" : valor);
	}
}
