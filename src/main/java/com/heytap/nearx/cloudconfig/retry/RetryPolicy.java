package com.heytap.nearx.cloudconfig.retry;

import android.content.Context;

import com.heytap.nearx.cloudconfig.CloudConfigController;

import java.util.Map;

/**
 * Policy invoked when a cloud config request fails.
 * Implement this interface to customize the retry behaviour.
 */
public interface RetryPolicy {

    /**
     * Set self's params from map.
     *
     * @param map context storing some params from caller.
     */
    void initialize(CloudConfigController cloudConfigCtrl, Context context, Map<String, String> map);

    /**
     * Called when a request has failed.
     */
    void onRequestFailed(String tag);
}
