package com.zenmeto.commons.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Clase comun con metodos estáticos de funcionalidades basicas.<br>
 */

public class Utils {
	/** Token utilizado para formatear porcentajes */
	private static final String TOKEN_PORCENTUAL = "%";
	
	
	/**
	 * Constructor privado.
	 */
	private Utils () {
	}
	
	/**
	 * Indica si el objeto es nulo.
	 * @param object es el objeto a verificar.
	 * @return boolean indica true si es nulo, false en otro  caso.
	 */
	public static boolean isNull(Object object) {
		return object == null;
	}

	/**
	 * Indica si el objeto no es nulo.
	 * @param object es el objeto a verificar.
	 * @return boolean indica true si no es nulo, false en otro  caso.
	 */
	public static boolean isNotNull(Object object) {
		return object != null;
	}
	
	/**
	 * Transforma el parametro al formato like.
	 * <ol>
	 * <li>A&ntilde;ade el token % a principio y final.</li>
	 * <li>Elimina los espacios en blanco a principio y final.</li>
	 * <li>Transforma la cadena a may&uacute;sculas.</li>
	 * </ol>
	 * ejemplo  de entrada 'todos' <br>
	 * ejemplo de salida '%TODOS%'
	 * @param parameter el parametro a filtrar
	 * @return el parameter tratado
	 */
	public static String transformToLike (String parameter){
		if(parameter == null){
			// Null is treated as empty, giving "%%", which in a SQL LIKE matches any non-null
			// value.
			parameter = new String();
		}
		StringBuffer sb = new StringBuffer();
		// Upper-casing uses the default locale. '%' and '_' in the input are kept, so they act as
		// wildcards.
		sb.append(TOKEN_PORCENTUAL).append(parameter.trim().toUpperCase()).append(TOKEN_PORCENTUAL);
		return sb.toString();
	}
	 /**
     * Parsea la fecha segun los formatos
     * [dia/mes/a&ntilde;o hora:min:seg] y [mes-dia-a&ntilde;o]
     * @param strDate
     * @return <code>Date</code>, o null si no se puede parsear
     */
    public static Date parseLangDate (String strDate){
         Date date = null;
         // Patterns are tried in order and the whole string must match one of them. Slashes
         // without a time, or dashes in another field order, give null.
         String [] parsePatterns = { "dd/MM/yyyy HH:mm:ss", "MM-dd-yyyy" };
         try{
             date = DateUtils.parseDate(strDate, parsePatterns);
        } catch(Exception e){
            date = null;
         }
         return date;

     }
    
    
    /**
     * Parsea la fecha segun los formatos ISO
     * [a&ntilde;o-mes-dia hora:min:seg] [a&ntilde;o-mes-dia] [hora:min:seg] [hora:min]
     * @param strDate
     * @return <code>Date</code>, o null si no se puede parsear
     */
    public static Date parseISODate (String strDate){
         Date date = null;
         // Time-only patterns give that time on the base day of the epoch.
         String [] parsePatterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss", "HH:mm" };
         try {
             date = DateUtils.parseDate(strDate, parsePatterns);
         } catch(Exception e){
             date = null;
         }
         return date;
     }
    
      /**
     * Metodo que formata la fecha dada por el patron proporcionado.
     * @param date Date la fecha a formatear
     * @param pattern String el patron de fecha incluyendo hora
     * @return String la fecha formateada
     */
    public static String formatISODate(Date date, String pattern){
    	String strDate = null;
		// A new formatter per call, in the default locale and time zone. A null date throws
		// NullPointerException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		strDate = format.format(date);
    	return strDate;
    }
    
    /**
	 * Calcula los dias entre dos fechas
	 * @param dateA
	 * @param dateB
	 * @return int dias entre las fechas
	 */
	public static int daysBetween(Date dateA, Date dateB){
		// Calcula dias entre fechas sin tener en cuenta las horas
		Calendar calA = Calendar.getInstance();
		calA.setTime(dateA);
		Calendar calB = Calendar.getInstance();
		calB.setTime(dateB);
		
		Calendar firstCal = null;
		Calendar secondCal = null;

		// Ordering the two calendars keeps the result non-negative whatever the argument order.
		if (calA.before(calB)){
			firstCal  = (Calendar)calA.clone();
			secondCal = (Calendar)calB.clone();
		} else if (calA.after(calB)){
			firstCal  = (Calendar)calB.clone();
			secondCal = (Calendar)calA.clone();
		} else {
			// Reached only for equal instants. Two different times on the same day go through the
			// count below and also give 0.
			return 0;
		}
		
		// Counts calendar days and ignores the time of day. E.g. from day 360 of a 365-day year to
		// day 5 of the next: -360 + 365 + 5 = 10.
		int diff = - firstCal.get(Calendar.DAY_OF_YEAR);

		// Moving to day 1 keeps the year, so each loop step adds one whole year length, 365 or
		// 366.
		firstCal.set(Calendar.DAY_OF_YEAR, 1);

		while (firstCal.get(Calendar.YEAR) < secondCal.get(Calendar.YEAR)){
			diff += firstCal.getActualMaximum(Calendar.DAY_OF_YEAR);
			firstCal.add(Calendar.YEAR, 1);
		}
		diff += secondCal.get(Calendar.DAY_OF_YEAR);
		
		return diff;
	}
	
	/**
     * Formatea un numero a una cadena utilizando la máscara, si el resultado es "0"
     * y la cifra anterior al punto decimal (o el final de la mascara si no tiene punto)
     * es # se devuelve el String vacío.
     * <codigo> Utils.aString(<b>1200</b>,"<b>0</b>") => "1200" <br>
     *          Utils.aString(<b>1200</b>,"#") => "1200" <br>
     *          Utils.aString(<b>1200d</b>,"#,##0.00") => "1.200,00" <br>
     *          Utils.aString(<b>0</b>,"<b>#</b>") => "" <br>
     * </code>
     * 
     * @param numero el numero a formatear
     * @param mascara la máscara para el numero
     * @return la cadena con el formato masara del numero
     *
     */
    public static String aString(Number numero, String mascara) {
        String cadena = null;
        int posPunto = -1;
        // A null number gives null.
        if (numero != null) {
            DecimalFormat numberFormat = SpanishDecimalFormatUtil.get();
            // The mask uses pattern characters ('.' decimal, ',' grouping), while output uses the
            // Spanish symbols, so "#,##0.00" gives "1.200,00".
            numberFormat.applyPattern(mascara);

            cadena = numberFormat.format(numero);

            // Only a bare "0" qualifies. "0,00" from "#,##0.00" is returned as it is.
            if ("0".equals(cadena)) {
                posPunto = mascara.indexOf('.');

                if (posPunto != -1) {
                    if (mascara.charAt(posPunto - 1) == '#') {
                        return "";
                    }
                } else if ((mascara.length() > 0)
                        && (mascara.charAt(mascara.length() - 1) == '#')) {
                    return "";
                }
            }

        }

        return cadena;
    }

    /**
     * Parsea el String a un {@link Number}. Si el String es nulo se devuelve null.
     * Si la máscara es nula o vacia, se parsea a Double (y un String vacio devuelve null).
     * @param cadena el String a parsear
     * @param mascara la máscara
     * @return el numero del String tratado
     * @throws {@link ParseException}
     * @see aString(Number numero, String mascara)
     */
    public static Number aNumber(String cadena, String mascara)
        throws ParseException {
        Number numero = null;

        if (cadena != null) {
            // Without a mask, Double.valueOf expects '.' as the decimal separator. Bad input such
            // as "1,5" throws NumberFormatException, not ParseException.
            if ((mascara == null) || mascara.equals("")) {
                if (cadena.equals("")) return null;
                Double doble = Double.valueOf(cadena);
                return doble;
            } else {
                DecimalFormat numberFormat = SpanishDecimalFormatUtil.get();
                
                numberFormat.applyPattern(mascara);
            
            	// Uses the Spanish symbols, so "1.200,5" gives 1200.5. A value without a fraction
            	// may come back as a Long, and parsing stops at the first unusable character
            	// instead of failing.
            	numero = numberFormat.parse(cadena);
            }

            
        }

        return numero;
    }
    

    /**
     * Parsea el String a un {@link Float}. Si el String es nulo se devuelve null
     * @param cadena el String a parsear
     * @param mascara la máscara
     * @return el float del String tratado
     * @throws ParseException
     * @see aString(Number numero, String mascara)
     */
    public static Float aFloat(String cadena, String mascara)
        throws ParseException {
        Float f = null;
        // se recupera el numero y se genera el float
        Number numero = aNumber(cadena, mascara);
        if (numero != null) {
            // Large or long values can lose precision when converted to float.
            f = new Float(numero.floatValue());
        }

        return f;
    }

    /**
     * Parsea el String a un {@link Double}. Si el String es nulo se devuelve null
     * @param cadena el String a parsear
     * @param mascara la máscara
     * @return el double del String tratado
     * @throws ParseException
     * @see aString(Number numero, String mascara)
     */
    public static Double aDouble(String cadena, String mascara)
        throws ParseException {
        Double d = null;
        // se recupera el numero y se genera el double
        Number numero = aNumber(cadena, mascara);
        if (numero != null) {
            d = new Double(numero.doubleValue());
        }

        return d;
    }
}
