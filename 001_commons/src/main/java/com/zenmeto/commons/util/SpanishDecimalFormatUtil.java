/*
 * Builds one shared DecimalFormat when the class loads, with a period as the grouping separator
 * and a comma as the decimal separator, and hands out clones of it through get(). Each caller gets
 * its own copy, so applying a pattern to one copy does not change the shared instance or any other
 * caller's copy.
 */
package com.zenmeto.commons.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SpanishDecimalFormatUtil extends DecimalFormat{

    private static final long serialVersionUID = 1L;
    /**
     * Logger de la clase
     */
    private static final Logger logger
                    = Logger.getLogger(SpanishDecimalFormatUtil.class);


    private static DecimalFormat decimalFormat=null;

    /**
     * Realiza la carga del formato a utilizar en las operaciones de DecimalFormat
     */
    static {

        // The list of locales is built only when debug logging is on, and it skips locales that
        // have no country.
        if (logger.isDebugEnabled()){
            // Muestra en el log los locales disponibles
            Locale locales[]= NumberFormat.getAvailableLocales();
            for (int i=0; i<locales.length; i++) {
                if (locales[i].getCountry().length()!=0){
                    logger.debug("Locale disponible: "+locales[i].getLanguage()+"_"+locales[i].getCountry()+" --> "+locales[i].getDisplayName());
                }
            }
        }


        // The single-string Locale constructor treats the whole text as the language and leaves
        // the country empty, so the separators are checked and set explicitly below instead of
        // being taken from this locale.
        Locale locale=new Locale("es_ES");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        decimalFormat=(DecimalFormat) numberFormat;
        decimalFormat.setParseIntegerOnly(false);

        logger.debug("Separador de miles='"+symbols.getGroupingSeparator()+"'");
        if (symbols.getGroupingSeparator()!='.') {
            symbols.setGroupingSeparator('.');
            logger.debug("Nuevo separador de miles='"+symbols.getGroupingSeparator()+"'");
        }

        logger.debug("Separador de decimales='"+symbols.getDecimalSeparator()+"'");
        if (symbols.getDecimalSeparator()!=',') {
            symbols.setDecimalSeparator(',');
            logger.debug("Nuevo separador de decimales='"+symbols.getDecimalSeparator()+"'");
        }

        // The symbols are installed after both separators are adjusted, so the format uses the
        // final values; for example, 1200 with pattern #,##0.00 formats as 1.200,00.
        decimalFormat.setDecimalFormatSymbols(symbols);
    }

    /**
     * Obtiene el <code>DecimalFormat</code> cargado con el formato español
     */
    public static DecimalFormat get() {
        return (DecimalFormat) SpanishDecimalFormatUtil.decimalFormat.clone();
    }

}
