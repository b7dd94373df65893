package okhttp3.httpdns

import com.heytap.baselib.database.annotation.DbField
import java.net.InetAddress

/** One address of a host as a lookup gave it, with its connect failures; a row of the DNS cache. */
class IpInfo(
    var host: String = "",
    var carrier: String = "",
    var dnsType: Int = 0,
    var ip: String = "",
    var port: Int = 0,
    @field:DbField(name = "dn_unit_set") var dnUnitSet: String = "",
    var failCount: Int = 0,
    var failTime: Long = 0,
    var failMsg: String? = null,
    @Transient var inetAddress: InetAddress? = null
) {
    /** Clears the failures; true when there were any (the row then needs writing). */
    fun markSuccess(): Boolean {
        // Already clean, so returning false spares a database write.
        if (failCount == 0 && failTime == 0L && failMsg == null) return false
        failCount = 0
        failTime = 0
        failMsg = null
        return true
    }

    fun markFailed(count: Int, time: Long, msg: String) {
        // Counts add up across calls, while the time and message keep only the latest failure.
        failCount += count
        failTime = time
        failMsg = msg
    }

    /**
     * A single recorded failure makes the address unavailable until markSuccess().
     */
    fun isAvailable(): Boolean = failCount == 0

    override fun toString() =
        "IpInfo(host=$host, carrier=$carrier, dnsType=$dnsType, ip=$ip, port=$port, dnUnitSet=$dnUnitSet, failCount=$failCount, failTime=$failTime, failMsg=$failMsg)"
}
