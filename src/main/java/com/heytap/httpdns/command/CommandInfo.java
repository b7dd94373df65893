/*
 * Immutable value for one parsed GSLB command: a numeric code, a version that sets its order and
 * is what gets persisted, and the remaining comma fields as arguments. Equality and hashing cover
 * all three fields.
 */
package com.heytap.httpdns.command;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 解析后的GSLB指令：cmd,version[,args...]
 */
public final class CommandInfo {
    private final int cmd;
    private final long version;
    private final List<String> args;

    public CommandInfo(int cmd, long version, List<String> args) {
       this.cmd = cmd;
       this.version = version;
       this.args = args;
    }


    public final int getCmd() {
       return this.cmd;
    }
    public final long getVersion() {
       return this.version;
    }
    public final List<String> getArgs() {
       return this.args;
    }

    @Override
    public final boolean equals(Object other) {
       if (this != other) {
          if (other instanceof CommandInfo) {
             CommandInfo info = (CommandInfo)other;
             // Intrinsics.areEqual is null-safe, so two commands whose args are both null compare
             // equal.
             if (this.cmd == info.cmd && this.version == info.version && Intrinsics.areEqual(this.args, info.args)) {
                return true;
             }
          }

          return false;
       } else {
          return true;
       }
    }

    @Override
    public final int hashCode() {
       // The 64-bit version is folded into an int by XOR of its high and low halves; a null args
       // list adds 0.
       int result = ((this.cmd * 31 + (int)(this.version ^ this.version >>> 32)) * 31);
       result += this.args != null ? this.args.hashCode() : 0;
       return result;
    }

    @Override
    public final String toString() {
       return "CommandInfo(cmd=" + this.cmd + ", version=" + this.version + ", args=" + this.args + ")";
    }
 }
