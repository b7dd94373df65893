package com.heytap.nearx.taphttp.statitics

import android.content.Context
import android.content.SharedPreferences
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.Random

/** Receives the statistics events of the centre and of cloud config. */
interface StatisticCallback {
    fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

/** Statistics switch; [sampleRatio] of 100 events are kept. */
class HttpStatConfig(
    val enable: Boolean = false,
    val sampleRatio: Int = 100,
    private val statisticCaller: StatisticCallback? = null
) {
    fun getStatisticCaller(): StatisticCallback? = statisticCaller
}

/** Sends sampled HTTP-DNS events to the app's statistics callback. */
class HttpStatHelper(private val heyCenter: HeyCenter, private val config: HttpStatConfig, prefs: SharedPreferences) {
    private val random = Random()

    fun recordDnsEvent(eventId: String, values: Map<String, String>) {
        // Without a callback nothing is sent, whatever the switch says.
        val caller = config.getStatisticCaller() ?: return
        // Example: sampleRatio 30 keeps draws 0..29 out of 0..99, about 30 in 100. A ratio of 100
        // or more keeps all events, and 0 or less keeps none.
        if (!config.enable || random.nextInt(100) >= config.sampleRatio) return
        caller.recordCustomEvent(heyCenter.context, APP_CODE, CATEGORY, eventId, values)
    }

    companion object {
        const val APP_CODE = 20246
        private const val CATEGORY = "10000"
    }
}
