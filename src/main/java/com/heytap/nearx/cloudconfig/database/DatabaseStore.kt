/*
 * Serves one config's stored rows from a local TapDatabase named by the last segment of the
 * trace's path. The database is opened only while the trace's flags enable it and that file exists
 * in the app's database directory. The handle is opened at construction, lazily by query, or
 * swapped by onConfigUpdated, which also writes the new version and path back into the shared
 * ConfigTrace. query turns exact or fuzzy filters into a where clause through buildQuery and
 * copies each row into a new CoreEntity.
 */
package com.heytap.nearx.cloudconfig.database

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.nearx.cloudconfig.api.DataStore
import com.heytap.nearx.cloudconfig.bean.ConfigFeatures
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.observable.Scheduler
import java.io.File

/**
 * Database data store.
 */
class DatabaseStore(
    private val context: Context,
    private val configTrace: ConfigTrace) : DataStore<CoreEntity> {

    private var database: TapDatabase? = null

    /**
     * Holds only the file name, or is empty when the trace has no path; onConfigUpdated compares
     * new names against it to decide whether to reopen.
     */
    private var dbName: String

    init {
        dbName = getFileName(configTrace.path)
        if (ConfigFeatures.isEnabled(configTrace.flags) && dbName.isNotEmpty()) {
            val dbPath: File? = context.getDatabasePath(dbName)
            if (dbPath != null && dbPath.exists()) {
                database = TapDatabase(context, DbConfig(dbName, 1, arrayOf(CoreEntity::class.java)))
            }
        }
    }

    fun query(queryParams: QueryParams): List<CoreEntity> {
        if (!ConfigFeatures.isEnabled(configTrace.flags)) {
            // 关闭数据库，停止使用
            database?.close()
        } else {
            // The file may be absent at construction, so each enabled query retries opening it;
            // the second null check inside the lock keeps two callers from both creating a handle.
            if (database == null && dbName.isNotEmpty()) {
                val dbPath = context.getDatabasePath(dbName)
                if (dbPath.exists()) {
                    synchronized(this) {
                        if (database == null) {
                            database = TapDatabase(context, DbConfig(dbName,
                                    1, arrayOf(CoreEntity::class.java)))
                        }
                    }
                }
            }

            // Exact filters win: fuzzy filters are used only when exact ones are null or empty,
            // and with neither an empty QueryParam is passed. With no handle, results is null and
            // the method falls through to an empty list.
            val results = database
                    ?.queryContent(
                            when {
                                queryParams.exactParams.isNullOrEmpty() -> {
                                    when {
                                        queryParams.fuzzyParams.isNullOrEmpty() -> {
                                            QueryParam()
                                        }
                                        else -> {
                                            buildQuery("LIKE", queryParams.fuzzyParams)
                                        }
                                    }
                                }
                                else -> {
                                    buildQuery("=", queryParams.exactParams)
                                }
                            },
                            CoreEntity::class.java
                    )

            if (!results.isNullOrEmpty()) {
                val entities = ArrayList<CoreEntity>(results.size)
                results.mapTo(entities) {
                    // Rows are copied column by column into a new entity with id 0, so returned
                    // entities always carry id 0.
                    CoreEntity(0L,
                            data1 = it.getAsString("data1"),
                            data2 = it.getAsString("data2"),
                            data3 = it.getAsString("data3"),
                            data4 = it.getAsString("data4"),
                            data5 = it.getAsString("data5"),
                            data6 = it.getAsString("data6"),
                            data7 = it.getAsString("data7"),
                            data8 = it.getAsString("data8"),
                            data9 = it.getAsString("data9"),
                            data10 = it.getAsString("data10"),
                            data11 = it.getAsString("data11"),
                            data12 = it.getAsString("data12"),
                            data13 = it.getAsString("data13"),
                            data14 = it.getAsString("data14"),
                            data15 = it.getAsString("data15"),
                            data16 = it.getAsString("data16"),
                            data17 = it.getAsString("data17"),
                            data18 = it.getAsString("data18"),
                            data19 = it.getAsString("data19"),
                            data20 = it.getAsString("data20")
                    )
                }

                return entities
            }
        }
        return emptyList()
    }

    override fun onConfigUpdated(configId: String, version: Int, path: String) {
        val fileName = getFileName(path)
        // Reopening happens only when the new file name is non-empty, differs from dbName and
        // exists on disk. For example, path "/x/b.db" while dbName is "a.db" and b.db exists
        // switches to b.db.
        if (!(fileName.isNotEmpty() && fileName != dbName
                        && (context.getDatabasePath(fileName)?.exists() == true))) {
            // Version -1 drops the handle and notifies the listener on the scheduler with version
            // -1; other versions keep the current database.
            if (version == -1) {
                database?.close()
                database = null
                Scheduler.execute(ConfigUpdateTask(this, configId, path))
            }
        } else {
            dbName = fileName
            // The old handle is closed and the new one created under the same lock that query uses
            // for lazy opening.
            synchronized(this) {
                database?.close()
                database = TapDatabase(context, DbConfig(fileName, 1,
                        arrayOf(CoreEntity::class.java)))
            }
        }

        // The trace is updated on every branch, including when the database is kept, so the shared
        // trace holds the latest version and path.
        if (configTrace.version != version || configTrace.path != path) {
            configTrace.version = version
            configTrace.path = path
        }
    }

    /**
     * Runs on the Scheduler to tell the trace's listener that the config went to version -1,
     * passing the path as a File.
     */
    private class ConfigUpdateTask(
        private val store: DatabaseStore,
        private val configId: String,
        private val path: String
    ) : Runnable {
        override fun run() {
            store.configTrace.listener.onConfigUpdated(configId, -1, File(path))
        }
    }

    companion object {
        private fun buildQuery(operator: String, params: Map<String, String>): QueryParam {
            // Keys are column numbers: {"3": "a", "5": "b"} with "=" gives "data3 = ? and data5 =
            // ?" and args a, b, taken from the same entry order. With LIKE the args become %a% and
            // %b%. query passes only non-empty maps.
            val where = params.entries.joinToString(" $operator ? and ") { "data${it.key}" } + " $operator ?"
            val whereArgs: Array<String>

            if ("LIKE" == operator) {
                val fuzzyArgs = ArrayList<String>()

                params.entries.mapTo(fuzzyArgs) { "%${it.value}%" }
                whereArgs = fuzzyArgs.toTypedArray()
            } else {
                whereArgs = params.entries.map { it.value }.toTypedArray()
            }

            return QueryParam(selections = where, selectionArgs = whereArgs)
        }

        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        private fun getFileName(path: String): String {
            // "/a/b/c.db" yields "c.db"; an empty path stays empty, which keeps the store from
            // opening anything.
            return if (path.isEmpty()) {
                ""
            } else {
                File(path).name
            }
        }
    }
}
