package com.example.carmap.myclass;

import java.util.Locale;

public class CommaClass {

    /**
     * Thousands separators with Latin digits on any device locale: 25000 gives "25,000".
     */
    public static String comma(int number) {
        // Negatives keep their sign: -1500 gives "-1,500".
        return String.format(Locale.US, "%,d", number);
    }
}
