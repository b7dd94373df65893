/*
 * Wraps a NetworkDetector with a sampling gate. The detector's callback allows a sample when a
 * random draw falls below a ratio out of 100000, and stops once the day's count, kept in shared
 * preferences, reaches the cap. Because localMode is false, init subscribes to the cloud-config
 * entity and overwrites the three volatile fields on each emission. detect and detectAsync just
 * delegate to the lazily built detector.
 */
package com.heytap.nearx.http.detector

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.http.detector.util.PrefsNameHelper
import com.heytap.nearx.http.detector.config.DetectorService
import java.util.Calendar
import java.util.Random
import java.util.concurrent.ExecutorService

class NetworkDetector2(
    private val context: Context,
    private val productId: String,
    private val cloudConfig: CloudConfigController,
    private val threadPool: ExecutorService
) {

    /** 采样比例, 以 100000 为基数 */
    @Volatile
    private var sampleRatio = 0
    /** 本地模式下远程配置的更新间隔 */
    @Volatile
    private var updatePeriod = 10000
    /** 每天最多采样的条数 */
    @Volatile
    private var maxRecordsNum = 1000
    /** 远程配置最近更新时间 */
    @Volatile
    private var lastUpdate = 0L

    private val localMode = false

    private val service by lazy { cloudConfig.create(DetectorService::class.java) }

    private val spConfig: SharedPreferences by lazy {
        context.getSharedPreferences(PrefsNameHelper.getPrefsName(context, productId), 0)
    }

    val detector by lazy {
        // The lambda returns shouldSample's verdict using the field values as they stand when it
        // is invoked.
        NetworkDetector(context, threadPool) {
            if (localMode) {
                val entity = service.getEntity()
                // A zero sampleRatio from the entity counts as no config, so the previous values
                // are kept.
                if (entity != null && entity.sampleRatio != 0) {
                    sampleRatio = entity.sampleRatio
                    updatePeriod = entity.updatePeriod
                    maxRecordsNum = entity.maxRecordsNum
                }
                if (SystemClock.uptimeMillis() - lastUpdate > updatePeriod) {
                    cloudConfig.checkUpdate()
                    lastUpdate = SystemClock.uptimeMillis()
                }
            }
            return@NetworkDetector shouldSample(sampleRatio, maxRecordsNum)
        }
    }

    /**
     * Until the first emission arrives, sampleRatio stays 0, so shouldSample returns false.
     */
    init {
        if (!localMode) {
            service.observeEntity()
                .subscribeOn(Scheduler.getDefault())
                .subscribeWithNext {
                    maxRecordsNum = it.maxRecordsNum
                    updatePeriod = it.updatePeriod
                    sampleRatio = it.sampleRatio
                }
        } else {
            lastUpdate = SystemClock.uptimeMillis()
        }
    }

    fun detect(domain: String, targetList: List<String>): Map<String, String> {
        return detector.detect(domain, targetList)
    }

    fun detectAsync(domain: String, targetList: List<String>, listener: DetectListener): Boolean {
        return detector.detectAsync(domain, targetList, listener)
    }

    private fun shouldSample(sampleRatio: Int, maxRecordsNum: Int): Boolean {
        val calendar = Calendar.getInstance()
        // Month is 0-based, so March 5 gives "2_5_TAP_DETECT_FIX"; there is one counter per
        // calendar day.
        val key =
            calendar.get(Calendar.MONTH).toString() + "_" + calendar.get(Calendar.DAY_OF_MONTH) + "_TAP_DETECT_FIX"
        val sampleCount = spConfig.getInt(key, -1)

        // A missing key reads as -1, so with maxRecordsNum 1000 the stored counts run from -1 to
        // 998, which allows 1000 samples.
        if (sampleCount >= maxRecordsNum - 1)
            return false

        if (sampleCount < 0)
            // A missing key means a new day, so the counters of earlier days are wiped before this
            // day's first write.
            spConfig.edit().clear().apply()

        if (sampleRatio >= 100000) {
            spConfig.edit()?.putInt(key, sampleCount + 1)?.apply()
            return true
        }

        if (sampleRatio <= 0)
            return false

        // For example, a ratio of 500 gives a 500/100000, or 0.5%, chance.
        val result = Random().nextInt(100000) < sampleRatio
        if (result)
            spConfig.edit()?.putInt(key, sampleCount + 1)?.apply()
        return result
    }

    companion object {

    }

}
