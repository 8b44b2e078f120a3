/*
 * Static helpers that send named impairment commands to the host, passing numbers as decimal
 * strings.
 */
package com.drarevia.clumsy.plugin.api;

/** Quick server impairments. */
public final class Server {

    private Server() {
    }

    public static void delay(long milliseconds) {
        command("server.delay", milliseconds);
    }

    public static void drop(int percent) {
        // The percent is clamped to 0..100, so 150 is sent as "100" and -5 as "0".
        command("server.drop", Math.max(0, Math.min(100, percent)));
    }

    public static void reset() {
        PluginRuntimeBridge.requireHost().command("server.reset");
    }

    private static void command(String name, long value) {
        // Negative values are sent as "0", so delay(-10) becomes "server.delay" with "0".
        PluginRuntimeBridge.requireHost().command(name, Long.toString(Math.max(0L, value)));
    }
}
