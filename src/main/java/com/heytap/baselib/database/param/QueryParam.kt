package com.heytap.baselib.database.param

/** Filter of a [com.heytap.baselib.database.TapDatabase] query; all null = every row. */
class QueryParam(
    val selections: String? = null,
    val selectionArgs: Array<String>? = null
)
