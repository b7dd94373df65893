package com.heytap.baselib.database;

/** Database file name, schema version and the entity classes (one table each, named by class). */
public final class DbConfig {
    private final String dbName;
    private final int version;
    private final Class<?>[] entities;

    /**
     * version must be at least 1, as SQLiteOpenHelper requires; raising it runs onUpgrade on the
     * next open. Entity simple names must differ, since each names a table.
     */
    public DbConfig(String dbName, int version, Class<?>[] entities) {
        this.dbName = dbName;
        this.version = version;
        this.entities = entities;
    }

    public String getDbName() {
        return dbName;
    }

    public int getVersion() {
        return version;
    }

    public Class<?>[] getEntities() {
        return entities;
    }
}
