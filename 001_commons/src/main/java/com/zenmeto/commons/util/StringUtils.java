package com.zenmeto.commons.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.CharUtils;

public class StringUtils {
    /**
     * Tabla de equivalencia de caracteres acentuados y especiales a su caracter valido
     */
    private static Map mapAlphaValid = new HashMap();

    static {

        mapAlphaValid.put(new Character('á'), new Character('a'));
        mapAlphaValid.put(new Character('é'), new Character('e'));
        mapAlphaValid.put(new Character('í'), new Character('i'));
        mapAlphaValid.put(new Character('ó'), new Character('o'));
        mapAlphaValid.put(new Character('ú'), new Character('u'));
        mapAlphaValid.put(new Character('Á'), new Character('A'));
        mapAlphaValid.put(new Character('É'), new Character('E'));
        mapAlphaValid.put(new Character('Í'), new Character('I'));
        mapAlphaValid.put(new Character('Ó'), new Character('O'));
        mapAlphaValid.put(new Character('Ú'), new Character('U'));
        mapAlphaValid.put(new Character('ä'), new Character('a'));
        mapAlphaValid.put(new Character('ë'), new Character('e'));
        mapAlphaValid.put(new Character('ï'), new Character('i'));
        mapAlphaValid.put(new Character('ö'), new Character('o'));
        mapAlphaValid.put(new Character('ü'), new Character('u'));
        mapAlphaValid.put(new Character('Ä'), new Character('A'));
        mapAlphaValid.put(new Character('Ë'), new Character('E'));
        mapAlphaValid.put(new Character('Ï'), new Character('I'));
        mapAlphaValid.put(new Character('Ö'), new Character('O'));
        mapAlphaValid.put(new Character('Ü'), new Character('U'));
        // Space maps to itself, so toAsciiString keeps spaces while dropping digits and
        // punctuation.
        mapAlphaValid.put(new Character(' '), new Character(' '));
        // These last four entries map to themselves, so those characters are kept as they are and
        // the result may contain non-ASCII characters.
        mapAlphaValid.put(new Character('ñ'), new Character('ñ'));
        mapAlphaValid.put(new Character('Ñ'), new Character('Ñ'));
        mapAlphaValid.put(new Character('ç'), new Character('ç'));
        mapAlphaValid.put(new Character('Ç'), new Character('Ç'));
    }

    private StringUtils() {
    }

    /**
     * Conserva las letras ASCII, sustituye las acentuadas segun la tabla de
     * equivalencia y descarta el resto de caracteres.
     * @param string la cadena a transformar
     * @return la cadena transformada
     */
    public static String toAsciiString(String string) {
        // Null input throws NullPointerException. An empty string gives an empty result.
        char[] charCliente = string.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < charCliente.length; i++) {
            // ASCII letters pass through and table characters are replaced. Everything else,
            // digits included, is dropped, e.g. "Ab1-c" becomes "Abc".
            if (CharUtils.isAsciiAlpha(charCliente[i])) {
                sb.append(charCliente[i]);
            } else if (isAlpha(charCliente[i])) {
                sb.append(transformAlpha(charCliente[i]));
            }
        }
        return sb.toString();
    }

    private static char transformAlpha(char c) {
        // Only called after isAlpha has confirmed the key, so the lookup never returns null here.
        return ((Character) mapAlphaValid.get(new Character(c))).charValue();
    }

    private static boolean isAlpha(char c) {
        return mapAlphaValid.containsKey(new Character(c));
    }

    /**
     * Comprueba si el valor es nulo sin incluir vacio.
     * @param string el valor a comprobar
     * @return true si es nulo. <br>
     *         false del otro caso.
     */
    public static boolean isNull(String string) {
        return string == null;
    }

    /**
     * Comprueba si el valor es nulo sin incluir vacio.
     * @param object el valor a comprobar
     * @return true si es nulo. <br>
     *         false del otro caso.
     */
    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Comprueba si el valor es vacio (longitud cero tras eliminar espacios)
     * @param object el valor a comprobar
     * @return true si es nulo o es igual a vacio. <br>
     *         false del otro caso.
     */
    public static boolean isEmpty(Object object) {
        // Goes by toString(), so an object whose text is blank counts as empty.
        return (isNull(object) || isEmpty(object.toString()));
    }

    /**
     * Comprueba si el valor es vacio (longitud cero tras eliminar espacios)
     * @param string el valor a comprobar
     * @return true si es nulo o es igual a vacio. <br>
     *         false del otro caso.
     */
    public static boolean isEmpty(String string) {
        // Blank counts as empty: "  " is empty although its length is 2.
        return (isNull(string) || string.trim().length() == 0);
    }

    /**
     * Comprueba si el valor no es vacio (longitud superior a cero tras eliminar espacios)
     * @param string el valor a comprobar
     * @return false si es nulo o es igual a vacio. <br>
     *         true del otro caso.
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * Comprueba si el valor es vacio (longitud cero tras eliminar espacios) y en caso
     * de que si lo sea se traduce a null.
     * @param string el valor a comprobar
     * @return <br> null si es nulo o es igual a vacio.
     *         <br> string del otro caso.
     */
    public static String trimToNull(String string) {
        if (isEmpty(string)) {
            return null;
        }

        // The original string is returned untrimmed; toStringOrTrimOrNull also trims.
        return string;
    }

    /**
     * Comprueba con trimToNull si el valor es vacio (longitud cero tras eliminar espacios) y en caso
     * de que si lo sea se traduce a null en otro caso se realiza un trim normal.
     * @param string el valor a comprobar
     * @return <br> null si es nulo o es igual a vacio.
     *         <br> string del otro caso.
     * @see   {@link StringUtils#trimToNull}
     */
    public static String toStringOrTrimOrNull(String string) {
        if (trimToNull(string) == null) {
            return null;
        }
        // Non-blank input is trimmed, e.g. "  a " gives "a".
        return string.trim();
    }

}
