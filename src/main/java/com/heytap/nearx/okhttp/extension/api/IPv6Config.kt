package com.heytap.nearx.okhttp.extension.api

/** IPv6 switching on or off, and its cloud-config code. */
class IPv6Config @JvmOverloads constructor(val useIpv6Switcher: Boolean = false, val ipv6ConfigCode: String = "")
