package com.heytap.baselib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column name (default: the field's name) and uniqueness of an entity field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
    /**
     * Empty means the field's own name.
     */
    String name() default "";

    /**
     * Adds a UNIQUE constraint, so an insert that clashes replaces the earlier row.
     */
    boolean unique() default false;
}
