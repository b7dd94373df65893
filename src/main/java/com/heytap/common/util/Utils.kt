package com.heytap.common.util

import java.net.InetAddress
import java.util.Random

/** Defaults for nullable values: 0 and "". */
object DefValueUtil {
    @JvmStatic
    fun intValue(value: Int?): Int = value ?: 0

    @JvmStatic
    fun stringValue(value: String?): String = value ?: ""
}

fun Int?.orDefault(): Int = this ?: 0

fun String?.orDefault(): String = this ?: ""

object TimeUtil {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}

object RandomUtil {
    private val random = Random()

    /**
     * Returns 0 for size <= 0, so an empty list must still be checked before indexing.
     */
    fun nextIndex(size: Int): Int = if (size <= 0) 0 else random.nextInt(size)
}

private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")
private val IPV6 = Regex("^[0-9a-fA-F:]+$")

fun String.isIpv4(): Boolean = IPV4.matches(this)

/**
 * An IPv4-mapped literal such as "::ffff:a00:1" parses to a 4-byte address, so toIpv6Bytes throws
 * and this is false.
 */
fun String.isIpv6(): Boolean = contains(':') && IPV6.matches(trim('[', ']')) && runCatching { toIpv6Bytes() }.isSuccess

/** The 16 bytes of an IPv6 literal; parsing a literal makes no lookup. */
fun String.toIpv6Bytes(): ByteArray {
    val address = InetAddress.getByName(trim('[', ']'))
    require(address.address.size == 16) { "not an IPv6 literal: $this" }
    return address.address
}

/** An IP literal a socket can connect to: not the any-address and not multicast. */
fun isValidReachableAddress(host: String): Boolean {
    // Surrounding whitespace and IPv6 brackets are accepted; loopback counts as reachable.
    val ip = host.trim()
    if (!ip.isIpv4() && !ip.isIpv6()) return false
    val address = InetAddress.getByName(ip.trim('[', ']'))
    return !address.isAnyLocalAddress && !address.isMulticastAddress
}
