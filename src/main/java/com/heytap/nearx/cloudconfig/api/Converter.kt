package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type

/** Turns one stored value into the type a service method returns. */
interface Converter<F, T> {
    /**
     * Null when no value results. The controller hands it back as the service method's result.
     */
    fun convert(value: F): T?

    abstract class Factory {
        // The controller calls this once per query, with an empty annotations array.
        abstract fun <T : Any> create(type: Type, annotations: Array<out java.lang.annotation.Annotation>,
                                      cloudConfig: CloudConfigController): Converter<CoreEntity, T?>
    }
}
