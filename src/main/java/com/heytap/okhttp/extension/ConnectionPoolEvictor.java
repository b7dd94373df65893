/*
 * Listens for host changes from HostChangeNotifier and evicts the pooled connections of each
 * changed host from the client's connection pool. Later requests to that host then open new
 * connections.
 */
package com.heytap.okhttp.extension;

import com.heytap.common.api.HostChangeListener;
import com.heytap.httpdns.HostChangeNotifier;
import okhttp3.OkHttpClient;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionPoolEvictor implements HostChangeListener {
    private final OkHttpClient client;

    public ConnectionPoolEvictor(OkHttpClient okHttpClient) {
        Intrinsics.checkParameterIsNotNull(okHttpClient, "client");
        this.client = okHttpClient;
        // The client is assigned before registering, so a callback that arrives right away already
        // sees it. Each new instance adds one more registration.
        HostChangeNotifier.register(this);
    }

    @Override
    public final void onHostIpsChanged(String host, List<String> ips) {
        Intrinsics.checkParameterIsNotNull(host, "host");
        Intrinsics.checkParameterIsNotNull(ips, "ips");
        // Only the host is used. The new IP list is not read, and any IP change drops all pooled
        // connections for that host.
        OkHttpCompat.evictByHost(this.client.connectionPool(), host);
    }

    @Override
    public final void onHostsChanged(List<String> hosts) {
        Intrinsics.checkParameterIsNotNull(hosts, "hosts");
        // An empty list evicts nothing. Each host is evicted on its own.
        for (String host : hosts) {
            OkHttpCompat.evictByHost(this.client.connectionPool(), host);
        }
    }
}
