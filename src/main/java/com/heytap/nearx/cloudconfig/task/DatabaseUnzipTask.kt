package com.heytap.nearx.cloudconfig.task

import com.heytap.nearx.cloudconfig.stat.UpdateSession
import com.heytap.nearx.cloudconfig.update.ConfigDir

/** Installs a verified database config (type 1) into the app's database directory. */
class DatabaseUnzipTask(dirConfig: ConfigDir, request: UpdateRequest, session: UpdateSession?) :
    FileUnzipTask(dirConfig, request, session) {
    /**
     * Type 1 makes filePath put the result in the app's database directory.
     */
    override val type = 1
}
