package com.heytap.nearx.cloudconfig.api;

import kotlin.Pair;

/** Maps a service class to its config code and type (-1: any type). */
public interface ConfigCodeProvider {
    /**
     * A null result, or a service not registered with the provider, makes the controller fall back
     * to the simple name. Only the code is read there.
     */
    Pair<String, Integer> configInfo(Class<?> service);
}
