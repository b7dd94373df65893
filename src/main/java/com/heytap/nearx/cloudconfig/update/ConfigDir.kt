package com.heytap.nearx.cloudconfig.update

import android.content.Context
import com.heytap.nearx.cloudconfig.api.ConfigFileHelper
import java.io.File

/**
 * On-disk layout and saved state of one product's configs. An installed config is the file
 * "<code>_<version>": under files/ (type 2), plugins/ (type 3, a directory) or, for type 1, the
 * app's database directory as "<productId>_<code>_<version>"; working files go to temp/. The
 * product max version and last check time are kept in memory and saved by [commit].
 */
class ConfigDir(private val context: Context, private val productId: String) : ConfigFileHelper {
    /**
     * Preferences and the root directory are named per product, so products never share state.
     */
    private val prefs = context.getSharedPreferences("cloudconfig_$productId", Context.MODE_PRIVATE)
    private val root = File(context.filesDir, "cloudconfig_$productId")

    @Volatile
    private var productMaxVersion = prefs.getInt(KEY_VERSION, 0)

    val session = Session()

    inner class Session {
        @Volatile
        var lastCheckTime: String = prefs.getString(KEY_CHECK_TIME, "") ?: ""
    }

    fun getCurrentVersion(): Int = productMaxVersion

    fun setProductMaxVersion(version: Int) {
        productMaxVersion = version
    }

    fun commit() {
        // apply() writes in the background. Until commit is called, version and check time live
        // only in memory.
        prefs.edit().putInt(KEY_VERSION, productMaxVersion).putString(KEY_CHECK_TIME, session.lastCheckTime).apply()
    }

    private fun dir(name: String) = File(root, name).apply { mkdirs() }

    /**
     * The app's database directory is found as the parent of a database path.
     */
    private fun databaseDir() = context.getDatabasePath("x").parentFile!!.apply { mkdirs() }

    override fun filePath(configCode: String, version: Int, type: Int, fileName: String): String = when {
        // A non-empty fileName always goes to temp/, whatever the type. For example, code "a",
        // version 3, file "x" gives temp/a_3_x.
        fileName.isNotEmpty() -> File(dir("temp"), "${configCode}_${version}_$fileName").path
        type == 1 -> File(databaseDir(), "${productId}_${configCode}_$version").path
        type == 3 -> File(dir("plugins"), "${configCode}_$version").path
        else -> File(dir("files"), "${configCode}_$version").path
    }

    fun deleteLocalFile(configCode: String, type: Int, file: File) {
        file.deleteRecursively()
    }

    /** Installed copies of [configCode] as (version, type, file), newest first. */
    fun installed(configCode: String): List<Triple<Int, Int, File>> {
        // Escaping keeps regex characters in the code literal. With matchEntire, "a_3" matches
        // code "a" but "ab_3" and "a_3_x" do not.
        val pattern = Regex(Regex.escape(configCode) + "_(\\d+)")
        val dbPattern = Regex(Regex.escape("${productId}_$configCode") + "_(\\d+)")
        val found = ArrayList<Triple<Int, Int, File>>()
        // A missing or unreadable directory adds nothing. A version number beyond the Int range
        // throws NumberFormatException.
        fun scan(dir: File, type: Int, regex: Regex) = dir.listFiles()?.forEach { f ->
            regex.matchEntire(f.name)?.let { found.add(Triple(it.groupValues[1].toInt(), type, f)) }
        }
        scan(databaseDir(), 1, dbPattern)
        scan(dir("files"), 2, pattern)
        scan(dir("plugins"), 3, pattern)
        // Sorted newest first, so getVersion can take the first entry.
        return found.sortedByDescending { it.first }
    }

    companion object {
        private const val KEY_VERSION = "product_max_version"
        private const val KEY_CHECK_TIME = "last_check_time"

        /** Local version of [configCode]; 0 when none is installed. */
        @JvmStatic
        fun getVersion(dir: ConfigDir, configCode: String): Int = dir.installed(configCode).firstOrNull()?.first ?: 0
    }
}
