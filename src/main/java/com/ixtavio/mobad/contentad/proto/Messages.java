package com.ixtavio.mobad.contentad.proto;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared pieces of the message classes.
 */
final class Messages {
    private Messages() {
    }

    /**
     * An absent or empty repeated field reads as null, which the feed code checks for.
     */
    static <T> List<T> listOrNull(List<T> list) {
        // Copies, so later edits to the builder's list do not reach the built message.
        return list == null || list.isEmpty() ? null : Collections.unmodifiableList(new ArrayList<T>(list));
    }

    /**
     * Fills a builder with the message's field values (same field names on both).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <B> B copy(Object message, B builder) {
        for (Field f : message.getClass().getFields()) {
            // Skips static fields such as ADAPTER.
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object v = f.get(message);
                // Nulls keep the builder's default; lists become fresh mutable ArrayLists.
                if (v != null) {
                    builder.getClass().getField(f.getName()).set(builder, v instanceof List ? new ArrayList((List) v) : v);
                }
            } catch (ReflectiveOperationException e) {
                // Thrown when the builder lacks a public field of the same name.
                throw new AssertionError(e);
            }
        }
        return builder;
    }
}
