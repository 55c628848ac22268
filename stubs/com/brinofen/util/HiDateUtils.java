/* Stand-in for the transaction server's class (not part of this module): date formatting. */
package com.brinofen.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HiDateUtils {
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDateByFormat(Date date, String pattern) {
        return format(date, pattern);
    }
}
