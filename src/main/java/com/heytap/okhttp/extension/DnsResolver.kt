package com.heytap.okhttp.extension

import okhttp3.Dns

/** The system-side resolver the lookup chain ends in. */
class DnsResolver(val dns: Dns)
