package com.heytap.nearx.http.detector.config

import com.heytap.nearx.cloudconfig.observable.Observable

/** Cloud config service of the detector settings ([com.heytap.nearx.cloudconfig.CloudConfigController.create]). */
interface DetectorService {
    /**
     * Nullable, so callers must handle the case where no settings are available.
     */
    fun getEntity(): DetectorConfig?

    fun observeEntity(): Observable<DetectorConfig>
}
