package com.heytap.log

/** Receives the lines the HTTP-DNS core logs about its server requests. */
interface ExternalLogger {
    /**
     * ServerHostProvider calls this with "<url> -> <status code>" on the thread making the
     * request.
     */
    fun log(tag: String, msg: String)
}
