package com.heytap.nearx.cloudconfig.task

import com.heytap.nearx.cloudconfig.api.CloudStepTask
import com.heytap.nearx.cloudconfig.stat.UpdateSession
import com.heytap.nearx.cloudconfig.update.ConfigDir
import java.io.File
import okio.GzipSource
import okio.Okio

/**
 * Installs a verified file config: the payload is gzip; it is inflated to the config's path
 * (type 2, under files/), older versions of the code are removed and the session gets step 4.
 */
open class FileUnzipTask(
    private val dirConfig: ConfigDir,
    private val request: UpdateRequest,
    private val session: UpdateSession?
) : CloudStepTask {
    protected open val type = 2

    override fun execute(): String? {
        // Without config data or a payload path there is nothing to install. It returns null and
        // leaves the session untouched.
        val data = request.configData ?: return null
        val source = request.path?.let { File(it) } ?: return null
        try {
            session?.onStep(2)
            val target = File(dirConfig.filePath(data.configCode, data.version, type))
            GzipSource(Okio.source(source)).use { gz -> Okio.buffer(Okio.sink(target)).use { it.writeAll(gz) } }
            // The gzip payload is deleted once it has been inflated.
            source.delete()
            // Other versions of the same type are removed only after the new file is written, so a
            // failed inflate keeps them.
            dirConfig.installed(data.configCode).filter { it.first != data.version && it.second == type }
                .forEach { dirConfig.deleteLocalFile(data.configCode, type, it.third) }
            session?.onStep(4, target.path)
            return target.path
        } catch (e: Exception) {
            // The failure is recorded on the session and the method returns null.
            session?.onError(e)
        }
        return null
    }
}
