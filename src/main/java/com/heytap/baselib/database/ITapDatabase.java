package com.heytap.baselib.database;

import android.content.ContentValues;

import java.util.List;

/** Writes on the entity tables of a {@link TapDatabase}. */
public interface ITapDatabase {
    /**
     * Inserts replace on conflict whatever value is passed.
     */
    enum InsertType { TYPE_INSERT_REPLACE_ON_CONFLICT }

    /** Rows matching where (an empty where deletes all); returns the count. */
    int delete(String where, Class<?> clazz);

    /** Row ids of the inserted entities (-1 for a failed one), or null for an empty list. */
    Long[] insert(List<?> entities, InsertType type);

    /**
     * values are keyed by column name; a null or empty where updates every row. Returns the
     * changed row count.
     */
    int update(ContentValues values, String where, Class<?> clazz);
}
