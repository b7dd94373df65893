@file:JvmName("OkHttpCompat")

package com.heytap.okhttp.extension

import okhttp3.Address
import okhttp3.ConnectionPool

// OkHttp 3.14 can only close all idle connections of a pool; eviction of one address or host
// falls back to that (idle connections of other hosts are dropped too, in-use ones stay).

fun ConnectionPool.evict(address: Address) = evictAll()

/**
 * The host is unused, and every idle connection of the pool is closed.
 */
fun ConnectionPool.evictByHost(host: String) = evictAll()
