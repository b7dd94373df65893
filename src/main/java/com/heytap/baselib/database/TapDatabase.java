/*
 * Maps entity classes onto SQLite tables by reflection and runs reads and writes on them through
 * one open helper. The helper builds every configured table the first time the database is opened.
 * fields() and column() decide the mapped fields and their column names, and createSql, query and
 * toValues all go through them, so tables, reads and writes agree on columns. Reads use the
 * helper's readable database, writes its writable one, and doTransaction wraps a callback's writes
 * in a single transaction.
 */
package com.heytap.baselib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.heytap.baselib.database.annotation.DbField;
import com.heytap.baselib.database.param.QueryParam;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity tables over Android SQLite. Each entity class is a table named by its simple name, with
 * "_id INTEGER PRIMARY KEY AUTOINCREMENT" and one column per non-static, non-transient field of a
 * scalar type (String, int, long, boolean, float, double, byte[] and their boxes); the column
 * is the field name unless {@link DbField} names it. Entities need a no-argument constructor.
 */
public final class TapDatabase implements ITapDatabase {
    private final SQLiteOpenHelper helper;

    public TapDatabase(Context context, final DbConfig config) {
        this.helper = new SQLiteOpenHelper(context, config.getDbName(), null, config.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> entity : config.getEntities()) {
                    db.execSQL(createSql(entity));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade only reruns the CREATE TABLE IF NOT EXISTS statements, so tables of
                // newly listed entities appear while existing tables keep their old columns and
                // rows.
                onCreate(db);
            }
        };
    }

    static String table(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    static String column(Field field) {
        DbField f = field.getAnnotation(DbField.class);
        // An annotation with an empty name falls back to the field name, so @DbField(unique =
        // true) alone keeps the field's own name.
        return f != null && !f.name().isEmpty() ? f.name() : field.getName();
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            // A field whose type sqlType does not map, such as a List or a char, is silently left
            // out of the table, the reads and the writes.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
                continue;
            }
            // Needed so query and toValues can set and get private fields.
            field.setAccessible(true);
            result.add(field);
        }
        return result;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        // Booleans are stored as INTEGER; toValues writes 1 or 0 and read turns any nonzero value
        // back into true.
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    static String createSql(Class<?> entity) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entity))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(entity)) {
            String name = column(field);
            // A field mapped to _id gets no second column and shares the autoincrement key, so a
            // class Note with fields long _id and String text yields (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT, text TEXT).
            if ("_id".equals(name)) continue;
            sql.append(", ").append(name).append(' ').append(sqlType(field.getType()));
            DbField f = field.getAnnotation(DbField.class);
            if (f != null && f.unique()) sql.append(" UNIQUE");
        }
        return sql.append(')').toString();
    }

    /** The rows of clazz's table matching param, each as column name to value. */
    public List<ContentValues> queryContent(QueryParam param, Class<?> clazz) {
        List<ContentValues> rows = new ArrayList<>();
        // A null column list returns every column; try-with-resources closes the cursor even when
        // a row copy throws.
        try (Cursor c = helper.getReadableDatabase().query(table(clazz), null, param.getSelections(),
                param.getSelectionArgs(), null, null, null)) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                rows.add(values);
            }
        }
        return rows;
    }

    /** The rows of clazz's table matching param, each as a new clazz with its fields set. */
    public <T> List<T> query(QueryParam param, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        List<Field> fields = fields(clazz);
        try (Cursor c = helper.getReadableDatabase().query(table(clazz), null, param.getSelections(),
                param.getSelectionArgs(), null, null, null)) {
            while (c.moveToNext()) {
                // Needs a no-argument constructor; a missing one surfaces as
                // IllegalArgumentException from the catch below.
                T item = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = c.getColumnIndex(column(field));
                    // A column absent from the table or holding NULL leaves the field at its
                    // constructor value, so a primitive stays 0 or false.
                    if (index >= 0 && !c.isNull(index)) {
                        field.set(item, read(c, index, field.getType()));
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        // The fallback is byte[], the only type left that fields() admits.
        return c.getBlob(i);
    }

    private static ContentValues toValues(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            String name = column(field);
            Object v = field.get(entity);
            // A null field is left out so the column stays NULL, and an _id of 0 is left out so
            // SQLite assigns a fresh id; a nonzero _id is written and replaces that row on insert.
            if (v == null || ("_id".equals(name) && ((Number) v).longValue() == 0L)) continue;
            if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
            else if (v instanceof byte[]) values.put(name, (byte[]) v);
            else if (v instanceof Double || v instanceof Float) values.put(name, ((Number) v).doubleValue());
            else if (v instanceof Number) values.put(name, ((Number) v).longValue());
            else values.put(name, v.toString());
        }
        return values;
    }

    @Override
    public int delete(String where, Class<?> clazz) {
        // A null or empty where becomes null, which deletes every row; no selection args are
        // passed, so values must be written into where itself.
        return helper.getWritableDatabase().delete(table(clazz), where == null || where.isEmpty() ? null : where, null);
    }

    @Override
    public Long[] insert(List<?> entities, InsertType type) {
        if (entities == null || entities.isEmpty()) return null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Long[] ids = new Long[entities.size()];
        for (int i = 0; i < ids.length; i++) {
            Object entity = entities.get(i);
            try {
                // Each entity goes to the table of its own class, and REPLACE is applied whatever
                // type is passed, so a clash on _id or a UNIQUE column swaps out the old row.
                ids[i] = db.insertWithOnConflict(table(entity.getClass()), null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (IllegalAccessException e) {
                // Only this entity is marked -1; the rest of the list is still inserted.
                ids[i] = -1L;
            }
        }
        return ids;
    }

    @Override
    public int update(ContentValues values, String where, Class<?> clazz) {
        // Same where handling as delete: null or empty updates every row.
        return helper.getWritableDatabase().update(table(clazz), values, where == null || where.isEmpty() ? null : where, null);
    }

    /** Runs callback in one transaction, committed when it returns true. */
    public void doTransaction(IDbTransactionCallback callback) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A false return or a thrown exception leaves the transaction unmarked, so
            // endTransaction rolls back all writes the callback made.
            if (callback.onTransaction(this)) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        // Closes the helper's open database; a later call reopens it through the helper.
        helper.close();
    }
}
