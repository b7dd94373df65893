package com.heytap.common.impl

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.common.Logger
import com.heytap.common.iinterface.IAppInfo
import com.heytap.common.interfaces.ClientInfoProvider

class AppInfoImpl(context: Context, logger: Logger) : IAppInfo

/** Device values from the system; the device id is the id the app was given. */
class DeviceInfoImpl(private val context: Context, logger: Logger, private val heyTapId: String) : ClientInfoProvider {
    override fun deviceId(): String = heyTapId
    /**
     * Falls back to "" so callers never see null.
     */
    override fun romVersion(): String = Build.DISPLAY ?: ""
    override fun model(): String = Build.MODEL ?: ""
    override fun carrier(): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperator ?: ""
}

/** Names of the preferences file and of the HTTP-DNS database suffix, one pair per app id. */
class StorageConfig(context: Context, logger: Logger, private val appId: String) {
    /**
     * An empty appId gives "okhttp_dns_sp"; appId "abc" gives "okhttp_dns_sp_abc".
     */
    fun spName(): String = if (appId.isEmpty()) "okhttp_dns_sp" else "okhttp_dns_sp_$appId"
    /**
     * The app id itself, possibly empty.
     */
    fun dbName(): String = appId
}
