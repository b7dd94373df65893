package com.heytap.httpdns.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the commands to run from one header, in the order added: global ones (cmd 5) newer than
 * the stored global version, and host ones newer than the host's stored version. While the host is
 * forced onto local DNS (HTTP-DNS not allowed), only cmd 6, which resumes HTTP-DNS, is picked; the
 * other host commands keep their versions unstored and come again.
 */
final class CommandSelector {
    private final long hostVersion;
    private final long globalVersion;
    private final boolean httpDnsAllowed;
    private final List<CommandInfo> globalCommands = new ArrayList<>();
    private final List<CommandInfo> hostCommands = new ArrayList<>();

    CommandSelector(long hostVersion, long globalVersion, String host, boolean httpDnsAllowed) {
        this.hostVersion = hostVersion;
        this.globalVersion = globalVersion;
        this.httpDnsAllowed = httpDnsAllowed;
    }

    void add(CommandInfo info) {
        if (CommandMatcher.isDnListCmd(info.getCmd())) {
            // Strictly newer: a command at the stored version is not run twice.
            if (info.getVersion() > globalVersion) {
                globalCommands.add(info);
            }
        } else if (info.getVersion() > hostVersion && (httpDnsAllowed || info.getCmd() == 6)) {
            hostCommands.add(info);
        }
    }

    List<CommandInfo> getGlobalCommands() {
        return globalCommands;
    }

    List<CommandInfo> getHostCommands() {
        return hostCommands;
    }
}
