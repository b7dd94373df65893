/*
 * Converts stored CoreEntity rows into the requested Java type. String, number and Boolean types
 * are parsed from data1 alone, and any other class is built through its no-argument constructor,
 * with each @Column field filled from the dataN column named by its index. convertMap goes the
 * other way, rewriting a map keyed by field names into one keyed by column index strings, the same
 * numbered keys buildQuery in DatabaseStore expects. ConverterFactory hands out a new converter on
 * each create call.
 */
package com.heytap.nearx.cloudconfig.database

import com.heytap.nearx.cloudconfig.CloudConfigController
import com.heytap.nearx.cloudconfig.annotation.Column
import com.heytap.nearx.cloudconfig.api.Converter
import com.heytap.nearx.cloudconfig.api.TypeConverter
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import java.util.LinkedHashMap

/**
 * Reflective converter for entities.
 */
class ReflectiveConverter<T>(
    private val type: Type,
    private val annotations: Array<out Annotation>,
    private val cloudConfig: CloudConfigController) : Converter<CoreEntity, T>,
    TypeConverter {

    companion object {
        @JvmStatic
        val factory: Converter.Factory = ConverterFactory()

        @Suppress("UNCHECKED_CAST")
        private fun parseValue(value: String?, type: Type): Any? {
            return when (type) {
                String::class.java -> value
                Short::class.java, Short::class.javaObjectType -> value?.toShortOrNull()
                Int::class.java, Int::class.javaObjectType -> value?.toIntOrNull()
                Long::class.java, Long::class.javaObjectType -> value?.toLongOrNull()
                Float::class.java, Float::class.javaObjectType -> value?.toFloatOrNull()
                Double::class.java, Double::class.javaObjectType -> value?.toDoubleOrNull()
                Boolean::class.java, Boolean::class.javaObjectType -> value.toBoolean()
                else -> null
            }
        }

    }

    @Suppress("UNCHECKED_CAST")
    private fun convertEntity(entity: CoreEntity): T? {
        try {
            // A non-Class type, a missing no-argument constructor or a field type mismatch throws
            // here or below and is rethrown as IllegalArgumentException.
            val entityClass = type as Class<T>

            val instance = entityClass.newInstance()
            instance?.run {
                // Only fields declared on this class are read, so inherited fields keep whatever
                // the constructor set.
                entityClass.declaredFields.forEach {
                    val column: Column? = it.getAnnotation(Column::class.java)
                    if (column != null) {
                        // Column indexes 1 to 20 are read; any other index is never mapped, so
                        // such fields keep their defaults.
                        val value = when (column.index) {
                            1 -> parseValue(entity.data1, it.type)
                            2 -> parseValue(entity.data2, it.type)
                            3 -> parseValue(entity.data3, it.type)
                            4 -> parseValue(entity.data4, it.type)
                            5 -> parseValue(entity.data5, it.type)
                            6 -> parseValue(entity.data6, it.type)
                            7 -> parseValue(entity.data7, it.type)
                            8 -> parseValue(entity.data8, it.type)
                            9 -> parseValue(entity.data9, it.type)
                            10 -> parseValue(entity.data10, it.type)
                            11 -> parseValue(entity.data11, it.type)
                            12 -> parseValue(entity.data12, it.type)
                            13 -> parseValue(entity.data13, it.type)
                            14 -> parseValue(entity.data14, it.type)
                            15 -> parseValue(entity.data15, it.type)
                            16 -> parseValue(entity.data16, it.type)
                            17 -> parseValue(entity.data17, it.type)
                            18 -> parseValue(entity.data18, it.type)
                            19 -> parseValue(entity.data19, it.type)
                            20 -> parseValue(entity.data20, it.type)
                            else -> null
                        }
                        // Null means nothing to write, so fields whose text failed to parse keep
                        // their initializer values.
                        if (value != null) {
                            // This is needed so private fields can be set.
                            it.isAccessible = true
                            it.set(this, value)
                        }
                    }
                }
            }
            return instance
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }
    }

    private fun mapColumns(value: Map<String, String>): Map<String, String> {
        try {
            val clazz = type as Class<*>
            // Any matches every non-primitive class, so this branch covers all reference types
            // except String; primitives and String get the map back unchanged.
            if (Any::class.java.isAssignableFrom(clazz) && clazz != String::class.java
            ) {
                val result = LinkedHashMap<String, String>()
                // Example: a field version annotated with index 3 and input {"version": "2", "x":
                // "y"} gives {"3": "2"}. Keys with no matching field and fields without @Column
                // are dropped, and order follows the declared fields, not the input.
                clazz.declaredFields
                        .filter { value.containsKey(it.name) }
                        .forEach {
                            val column: Column? = it.getAnnotation(Column::class.java)
                            if (column != null) {
                                val name = column.index.toString()
                                result[name] = value[it.name].toString()
                            }
                        }
                return result
            } else {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun convert(value: CoreEntity): T? {
        // Simple types read only data1: "42" as Int gives 42, and "4x" gives null. Every other
        // type goes through field-by-field mapping.
        return when (type) {
            String::class.java -> value.data1 as T?
            Short::class.java, Short::class.javaObjectType -> value.data1?.toShortOrNull() as T?
            Int::class.java, Int::class.javaObjectType -> value.data1?.toIntOrNull() as T?
            Long::class.java, Long::class.javaObjectType -> value.data1?.toLongOrNull() as T?
            Float::class.java, Float::class.javaObjectType -> value.data1?.toFloatOrNull() as T?
            Double::class.java, Double::class.javaObjectType -> value.data1?.toDoubleOrNull() as T?
            Boolean::class.java, Boolean::class.javaObjectType -> value.data1.toBoolean() as T?
            else -> convertEntity(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun convertMap(value: Any?): Any? = mapColumns(value as Map<String, String>)

    class ConverterFactory : Converter.Factory() {
        // Returns a new ReflectiveConverter on each call, typed to the requested T.
        override fun <T : Any> create(type: Type, annotations: Array<out Annotation>, cloudConfig: CloudConfigController): Converter<CoreEntity, T?> {
            return ReflectiveConverter(type, annotations, cloudConfig)
        }
    }
}
