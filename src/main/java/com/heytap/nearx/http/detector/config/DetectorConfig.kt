package com.heytap.nearx.http.detector.config

import com.heytap.nearx.cloudconfig.annotation.Column

/** Sampling settings of the network detector, one row of its database config. */
class DetectorConfig {
    /** Samples per 100000 detections. */
    @field:Column(1)
    var sampleRatio = 0

    /** Milliseconds between config refreshes in local mode. */
    @field:Column(2)
    var updatePeriod = 10000

    /** Samples allowed per day. */
    @field:Column(3)
    var maxRecordsNum = 1000
}
