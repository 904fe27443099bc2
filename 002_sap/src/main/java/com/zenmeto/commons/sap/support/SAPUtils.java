package com.zenmeto.commons.sap.support;

import com.zenmeto.commons.util.Utils;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Sap Utils.
 */
public class SAPUtils {

    /**
     * Fill n zeros.
     * @param number Número.
     * @param tam    Tamaño.
     * @return 0000000007
     */
    public static String fillZeros(String number, Integer tam) {
        // Strings already tam characters or longer are returned unchanged; "7" with 10 gives
        // "0000000007".
        return StringUtils.leftPad(number, tam, '0');
    }

    /**
     * Convert Date to String: (yyyy-MM-dd)
     * @param time Date
     * @return 2010-01-30
     */
    public static String getDateToString(Date time) {
        return Utils.formatISODate(time, "yyyy-MM-dd");
    }

}
