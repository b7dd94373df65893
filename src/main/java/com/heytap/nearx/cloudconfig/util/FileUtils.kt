/*
 * Extracts zip archives for config installs, reporting failures to an UpdateSession.
 */
package com.heytap.nearx.cloudconfig.util

import com.heytap.nearx.cloudconfig.stat.UpdateSession
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtils {
    /** Extracts [zip] into [destDir]; entries leading outside it fail the whole unzip. */
    @JvmStatic
    fun unzip(zip: File, destDir: File, session: UpdateSession?): Boolean {
        try {
            val base = destDir.canonicalFile
            ZipInputStream(zip.inputStream().buffered()).use { input ->
                while (true) {
                    val entry = input.nextEntry ?: break
                    val out = File(base, entry.name).canonicalFile
                    // Comparing canonical paths with a trailing separator rejects entries such as
                    // ../x, and also a sibling directory whose name starts with the target's, e.g.
                    // dest2 beside dest; an entry resolving to destDir itself fails too.
                    if (!out.path.startsWith(base.path + File.separator)) throw IOException("zip entry outside target: ${entry.name}")
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { input.copyTo(it) }
                    }
                }
            }
            return true
        } catch (e: IOException) {
            session?.onError(e)
            return false
        }
    }
}
