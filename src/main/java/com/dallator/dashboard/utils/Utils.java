package com.dallator.dashboard.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    /**
     * Formats value with a DecimalFormat pattern and US symbols, halves rounded up from the value's
     * shortest decimal form: "$#,##0.00" of 27.025f gives "$27.03".
     */
    public static String format(String pattern, float value) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Float.toString gives the shortest decimal, so 27.025f rounds as 27.025 rather than as
        // its binary value just below it.
        return format.format(new BigDecimal(Float.toString(value)));
    }

    /**
     * Rounds value to the given decimal places, halves up: 0.12375 to 2 places gives 0.12.
     */
    public static float round(float value, int places) {
        // floatValue gives the nearest float, so 2.675f to 2 places gives about 2.68, not exactly
        // 2.68.
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }
}
