package com.ixtavio.cmn.an.syssvc.telephony;

import android.content.Context;

import com.ixtavio.cmn.an.syssvc.operator.OperatorTool;

/**
 * The carrier of the SIM by its network code.
 */
public final class TelephonyTool {
    private TelephonyTool() {
    }

    /** "mobile", "unicom", "telecom", or "" for any other or no operator. */
    public static String getOperator(Context context) {
        switch (OperatorTool.getOperator(context)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "mobile";
            case "46001":
            case "46006":
            case "46009":
                return "unicom";
            case "46003":
            case "46005":
            case "46011":
                return "telecom";
            default:
                return "";
        }
    }
}
