// Stand-in for the login framework's result: a return code (1 = ok) and string values.
package com.libSocial;

import java.util.HashMap;
import java.util.Map;

public class SocialResult {
    private final int retCode;
    private final Map<String, String> values = new HashMap<>();

    public SocialResult(int retCode) {
        this.retCode = retCode;
        values.put("retCode", String.valueOf(retCode));
    }

    public SocialResult put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public int getRetCode() {
        return retCode;
    }

    public void getHashMap(HashMap<String, String> out) {
        out.putAll(values);
    }
}
