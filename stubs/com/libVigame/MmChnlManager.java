// Stand-in for the native channel-config store: values are set by tests or the start example;
// an unset key gives null.
package com.libVigame;

import java.util.HashMap;
import java.util.Map;

public class MmChnlManager {
    private static final Map<String, String> values = new HashMap<>();

    public static void setValue(String key, String value) {
        values.put(key, value);
    }

    public static String nativeGetValue(String key) {
        return values.get(key);
    }
}
