package com.heytap.nearx.cloudconfig.bean

/** Column filters of a database config query, keyed by column number ("1" = data1). */
class QueryParams(
    val exactParams: Map<String, String>? = null,
    val fuzzyParams: Map<String, String>? = null
)
