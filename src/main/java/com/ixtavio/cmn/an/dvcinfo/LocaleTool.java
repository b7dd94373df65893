package com.ixtavio.cmn.an.dvcinfo;

import java.util.Locale;

/**
 * Language and country of the default locale.
 */
public final class LocaleTool {

    private LocaleTool() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        // This can be empty when the locale names no country.
        return Locale.getDefault().getCountry();
    }
}
