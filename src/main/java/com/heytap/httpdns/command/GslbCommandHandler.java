/*
 * Applies server-issued GSLB commands carried in a response header and reports the stored command
 * versions back in request headers. processCommandHeader splits the header on semicolons and
 * schedules a CommandTask on the client's executor, which then calls handleCommands.
 * handleCommands parses each "cmd,version,args" entry, sorts the entries by version, lets a
 * CommandSelector split them into global and host commands, and runs them. The applied versions
 * and each host's forced-local-DNS flag live in SharedPreferences, which buildHeaders reads for
 * the next request. runningHosts keeps at most one batch per host in flight.
 */
package com.heytap.httpdns.command;

import android.content.SharedPreferences;
import android.net.Uri;

import com.heytap.common.Logger;
import com.heytap.common.bean.DnsType;
import com.heytap.common.util.DefValueUtil;
import com.heytap.common.util.TimeUtil;
import com.heytap.httpdns.HttpDnsManager;
import com.heytap.httpdns.env.DnsClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.collections.EmptyList;
import kotlin.text.Regex;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class GslbCommandHandler {
    private final Logger logger;

    private final ExecutorService executor;

    /**
     * 以host为key保存正在执行的指令头
     */
    private final ConcurrentHashMap<String, String> runningHosts;
    /**
     * Holds the global version, the per-host versions and the per-host forced-local-DNS flags;
     * every write here uses apply(), so the change is saved asynchronously.
     */
    private final SharedPreferences prefs;
    /**
     * Serializes global command execution, because batches for different hosts can run at once and
     * would otherwise call resetDnList and write the global version together.
     */
    private final Object lock;

    private final HttpDnsManager httpDnsManager;
    private final DnsClient dnsClient;

    private static String globalVersionKey = "gslb_cmd_ver_global";
    private static String hostVersionKeyPrefix = "gslb_cmd_ver_host_";

    private static final String execTimeKey = "gslb_cmd_ver_global_exec_time";
    public static final GslbCommandHandler.CommandNames Companion = new GslbCommandHandler.CommandNames();

    public GslbCommandHandler(HttpDnsManager httpDnsManager) {
        super();
        this.httpDnsManager = httpDnsManager;
        this.dnsClient = this.httpDnsManager.getDnsClient();
        this.logger = this.dnsClient.logger();
        this.executor = this.dnsClient.executor();
        this.runningHosts = new ConcurrentHashMap<>();
        this.prefs = this.dnsClient.spConfig();
        this.lock = new Object();
    }

    /**
     * Returns 0 when nothing has been stored yet, so a fresh install reports global version 0.
     */
    private final long getGlobalVersion() {
        return this.prefs.getLong(globalVersionKey, 0L);
    }

    /**
     * Static accessor that CommandTask uses to claim and release a host.
     */
    public static final ConcurrentHashMap<String, String> getRunningHosts(GslbCommandHandler handler) {
        return handler.runningHosts;
    }

    /**
     * The key is the prefix plus the host name, one entry per host.
     */
    private static void putHostVersion(SharedPreferences prefs, String host, long version) {
        prefs.edit().putLong(hostVersionKeyPrefix + host, version).apply();
    }

    /**
     * 解析并执行服务端下发的GSLB指令
     */
    public static final void handleCommands(GslbCommandHandler handler, Uri url, List commands) {
        // A null host throws NullPointerException before any command is parsed.
        String host = url.getHost();
        if (host == null) {
            Intrinsics.throwNpe();
        }
        // This is read once, before parsing. The selector gets the negation, so while the host is
        // forced to local DNS it is built with false.
        boolean forceLocalDns = handler.prefs.getBoolean("gslb_force_local_dns_" + host, false);
        Logger.log(handler.logger, "Glsb Command Handler", "origin commands is " + commands, null, null, 12);
        Logger.log(handler.logger, "Glsb Command Handler", "forceLocalDns status: " + forceLocalDns + ", hostVersion:" + handler.getHostVersion(host) + ", global version:" + handler.getGlobalVersion(), null, null, 12);
        CommandSelector selector = new CommandSelector(handler.getHostVersion(host), handler.getGlobalVersion(), host, !forceLocalDns);
        Collection parsed = new ArrayList();
        Iterator iterator = commands.iterator();
        while (iterator.hasNext()) {
            CommandInfo info = null;
            CharSequence text = (String)iterator.next();
            // Example: "4,12,a,," splits into [4, 12, a, "", ""]. The backward scan finds "a" at
            // index 2 and keeps the first three fields, which gives cmd 4, version 12 and args
            // [a].
            List<String> parts = new Regex(",").split(text, 0);
            // 去掉末尾的空字段
            List fields = EmptyList.INSTANCE;
            if (!parts.isEmpty()) {
                ListIterator<String> partIterator = parts.listIterator(parts.size());
                while (partIterator.hasPrevious()) {
                    if (partIterator.previous().length() != 0) {
                        fields = CollectionsKt.take(parts, partIterator.nextIndex() + 1);
                        break;
                    }
                }
            }
            // Entries with fewer than two fields are skipped. A non-numeric cmd or version throws
            // NumberFormatException, which ends the whole batch.
            if (fields.size() >= 2) {
                int cmd = Integer.parseInt((String)fields.get(0));
                long version = Long.parseLong((String)fields.get(1));
                // Copies the fields and drops the first two, so args holds only the trailing
                // fields and may be empty.
                List args = CollectionsKt.toMutableList(fields);
                args.remove(0);
                args.remove(0);
                info = new CommandInfo(cmd, version, args);
            }
            if (info != null) {
                parsed.add(info);
            }
        }
        // Commands reach the selector in ascending version order.
        for (Iterator sorted = CollectionsKt.sortedWith(parsed, new CommandInfoComparator()).iterator(); sorted.hasNext();) {
            CommandInfo info = (CommandInfo)sorted.next();
            selector.add(info);
        }
        List<CommandInfo> globalCommands = selector.getGlobalCommands();
        Logger.log(handler.logger, "Glsb Command Handler", "available global commands is " + globalCommands, null, null, 12);
        for (CommandInfo info : globalCommands) {
            Logger.log(handler.logger, "Glsb Command Handler", "execute Global Command:" + CommandNames.getCommandName(info.getCmd()) + " info:" + info, null, null, 12);
            // Only code 5 acts here. The global version is stored only when resetDnList reports
            // success, so after a failed reset the old version is still reported.
            synchronized (handler.lock) {
                if (info.getCmd() == 5 && handler.httpDnsManager.resetDnList()) {
                    handler.prefs.edit().putLong(globalVersionKey, info.getVersion()).apply();
                }
            }
        }
        List<CommandInfo> hostCommands = selector.getHostCommands();
        Logger.log(handler.logger, "Glsb Command Handler", "available host commands is " + hostCommands, null, null, 12);
        for (CommandInfo info : hostCommands) {
            // Checked for each command. For a host outside the white list, every host command is
            // ignored and its stored version never advances.
            if (!handler.httpDnsManager.isWhiteListHost(host)) {
                Logger.log(handler.logger, "Glsb Command Handler", "ignore host cmd by not in the white list", null, null, 12);
                continue;
            }
            Logger.log(handler.logger, "Glsb Command Handler", "will execute host cmd:" + CommandNames.getCommandName(info.getCmd()) + " info:" + info, null, null, 12);
            int cmd = info.getCmd();
            // A case that succeeds breaks out to store the command's version. A failed action or
            // an unknown code continues and leaves the stored version unchanged. Code 6 takes the
            // else branch and clears the forced-local flag.
            if (cmd != 6) {
                switch (cmd) {
                    case 1:
                        if (handler.httpDnsManager.resetDnUnitSet(host)) {
                            break;
                        }
                        continue;
                    case 2:
                        handler.prefs.edit().putBoolean("gslb_force_local_dns_" + host, true).apply();
                        break;
                    case 3:
                        if (handler.httpDnsManager.resetIpList(host)) {
                            break;
                        }
                        continue;
                    case 4:
                        {
                            List<String> args = info.getArgs();
                            // Needs at least three args. args[0] is passed with an expiry of now
                            // plus 3600000 ms, which is one hour, and the HTTP DNS type as text.
                            if (DefValueUtil.intValue(args != null ? Integer.valueOf(args.size()) : null) >= 3) {
                                if (handler.httpDnsManager.directDnUnitSet(host, DefValueUtil.stringValue(args.get(0)), TimeUtil.now() + 3600000L,
                                        String.valueOf(DnsType.TYPE_HTTP.value()))) {
                                    break;
                                }
                            }
                            continue;
                        }
                    default:
                        continue;
                }
            } else {
                handler.prefs.edit().putBoolean("gslb_force_local_dns_" + host, false).apply();
            }
            // Reached only after a handled command, and commands arrive in ascending order, so the
            // host version moves forward one command at a time.
            putHostVersion(handler.prefs, host, info.getVersion());
        }
    }

    private final long getHostVersion(String host) {
        return this.prefs.getLong(hostVersionKeyPrefix + host, 0L);
    }

    /**
     * Example: host version 3 and global version 7 give TAP-GSLB "3,7". LOCAL-DNS "1" is added
     * only while the host's forced-local flag is set.
     */
    public final Map<String, String> buildHeaders(String host) {
        Map headers = new LinkedHashMap();
        // The next put replaces this value; in a LinkedHashMap the key keeps the position of its
        // first insertion.
        headers.put("TAP-GSLB", "");
        StringBuilder version = new StringBuilder();
        headers.put("TAP-GSLB", version.append(this.getHostVersion(host)).append(",").append(this.getGlobalVersion()).toString());
        if (this.prefs.getBoolean("gslb_force_local_dns_" + host, false)) {
            headers.put("LOCAL-DNS", "1");
        }
        return headers;
    }



    /**
     * Only schedules work on the caller's thread. A null host is treated as empty, and then
     * nothing is scheduled.
     */
    public final void processCommandHeader(Uri url, String headerValue) {
        String host = null == url.getHost() ? "" : url.getHost();
        List commands = StringsKt.split(headerValue, new String[]{";"}, false, 0);
        if (commands == null || commands.isEmpty() || host.length() == 0) {
            Logger.log(this.logger, "Glsb Command Handler", "gslb headerValue or host is null or empty ", null, null, 12);
        } else {
            // This check avoids queuing a task for a busy host. The putIfAbsent in CommandTask
            // still covers the gap between this check and the task starting to run.
            if (!this.runningHosts.containsKey(host)) {
                this.executor.execute(new CommandTask(this, host, headerValue, url, commands));
            } else {
                String runningCmd = this.runningHosts.get(host);
                Logger.log(this.logger, "Glsb Command Handler", host + " gslb cmd:" + runningCmd + " is running", null, null, 12);
            }
        }
    }

    public static final class CommandNames {
        private CommandNames() {
         }

         public CommandNames(byte unused) {
            this();
         }

        /**
         * Gives readable labels for log lines; codes outside 1 to 6 come back as their number in
         * text.
         */
        public static final String getCommandName(int cmd) {
            switch(cmd) {
            case 1:
               return "CMD_RESET_DN_UNIT_SET_1";
            case 2:
               return "CMD_FORCE_LOCAL_DNS_2";
            case 3:
               return "CMD_RESET_IP_LIST_3";
            case 4:
               return "CMD_DIRECT_DN_UNIT_SET_4";
            case 5:
               return "CMD_RESET_DN_LIST_5";
            case 6:
               return "CMD_RESUME_HTTP_DNS_6";
            default:
               return String.valueOf(cmd);
               }
         }
    }
}
