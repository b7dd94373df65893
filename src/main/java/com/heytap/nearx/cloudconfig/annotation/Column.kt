package com.heytap.nearx.cloudconfig.annotation

/** The data column (1..20) an entity field is read from. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Column(val index: Int)
