// Stand-in for the vendor platform helper that reports the project id and the SIM's IMSI.
package com.google.extra.platform;

public class Utils {
    public static String get_prjid() {
        return "0";
    }

    public static String get_imsi() {
        return "";
    }
}
