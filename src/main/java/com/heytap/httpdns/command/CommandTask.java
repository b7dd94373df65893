/*
 * Runs one header's command batch for a host on the handler's executor. It first claims the host
 * in the handler's runningHosts map, storing the raw header as the value. If another batch already
 * holds the host, it returns without doing anything. Otherwise it runs handleCommands and then
 * releases the claim.
 */
package com.heytap.httpdns.command;

import android.net.Uri;

import java.util.List;

/**
 * 同一host同一时间只执行一组指令
 */
final class CommandTask implements Runnable {
    final GslbCommandHandler handler;
    final String host;
    final String headerValue;
    final Uri url;
    final List commands;

    CommandTask(GslbCommandHandler handler, String host, String headerValue, Uri url, List commands) {
        this.handler = handler;
        this.host = host;
        this.headerValue = headerValue;
        this.url = url;
        this.commands = commands;
    }

    @Override
    public final void run() {
        // putIfAbsent is atomic, so when two tasks for one host race, only the first one claims
        // it.
        String runningCmd = GslbCommandHandler.getRunningHosts(this.handler).putIfAbsent(this.host, this.headerValue);
        if (runningCmd == null || runningCmd.length() == 0) {
            try {
                GslbCommandHandler.handleCommands(this.handler, this.url, this.commands);
            } finally {
                // The claim is released when handling ends, also when it throws.
                GslbCommandHandler.getRunningHosts(this.handler).remove(this.host);
            }
        }
    }
}
