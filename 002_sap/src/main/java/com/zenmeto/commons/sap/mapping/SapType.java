package com.zenmeto.commons.sap.mapping;

import java.util.Locale;

public class SapType extends org.apache.commons.lang.enums.Enum {
	private static final long serialVersionUID = -6820419544667206257L;
	public static final SapType String = new SapType("String");
	public static final SapType Double = new SapType("Double");
	public static final SapType Int = new SapType("Int");
	public static final SapType Date = new SapType("Date");

	private SapType(String name) {
		super(name);
	}

	public static SapType getEnum(String text) {
		// Returns null when the normalised text matches none of the four names.
		return (SapType) getEnumMap(SapType.class).get(decentName(text));
	}
	
	//Returns upper case of the 1st given letter and lower case of the rest of them, whatever the default locale
	private static String decentName(String name){
		StringBuffer sb = new StringBuffer();
		sb.append(name.substring(0,1).toUpperCase(Locale.ENGLISH));
		sb.append(name.substring(1).toLowerCase(Locale.ENGLISH));
		return sb.toString();
	}
}
