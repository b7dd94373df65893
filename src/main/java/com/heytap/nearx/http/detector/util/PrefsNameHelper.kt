package com.heytap.nearx.http.detector.util

import android.content.Context

/**
 * For package a.b and product 7 the name is a.b_net_detect_7, so each product keeps its own file.
 */
object PrefsNameHelper {
    /** Preferences file of the network detector of one product. */
    @JvmStatic
    fun getPrefsName(context: Context, productId: String): String = "${context.packageName}_net_detect_$productId"
}
