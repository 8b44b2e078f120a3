/*
 * Static helper that hands one shell command and a timeout to the host's root call and returns its
 * result.
 */
package com.drarevia.clumsy.plugin.api;

/** Root shell execution through the host. */
public final class Root {

    private Root() {
    }

    public static RootResult exec(String command) {
        return exec(command, 10000L);
    }

    public static RootResult exec(String command, long timeoutMs) {
        if (command == null || command.trim().isEmpty()) {
            throw new IllegalArgumentException("empty root command");
        }
        // The timeout has a floor of 100 ms, so 0 or a negative value becomes 100; the
        // one-argument overload uses 10000.
        return PluginRuntimeBridge.requireHost().root(command, Math.max(100L, timeoutMs));
    }
}
