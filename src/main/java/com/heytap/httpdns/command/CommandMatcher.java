/*
 * Tells whether a command code is 5, the code that handleCommands runs as a global DN-list reset.
 */
package com.heytap.httpdns.command;

/**
 * 实现类型的判断逻辑
 */
public final class CommandMatcher {

    public static final CommandMatcher INSTANCE = new CommandMatcher();

    private CommandMatcher() {
    }

    public static boolean isDnListCmd(int cmd) {
        return cmd == 5;
    }
}
