/*
 * Returns the MCC+MNC code string of the registered mobile network from TelephonyManager, turning
 * a missing service or a null value into "" so callers never get null.
 */
package com.ixtavio.cmn.an.syssvc.operator;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile network operator (MCC+MNC), "" when there is none.
 */
public final class OperatorTool {

    private OperatorTool() {
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return operator != null ? operator : "";
    }
}
