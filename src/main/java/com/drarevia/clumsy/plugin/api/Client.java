/*
 * Sends client-side network impairment settings to the host: a delay in milliseconds, a drop
 * percentage clamped to 0..100, or a reset. Negative values are raised to 0 before being sent as
 * decimal text.
 */
package com.drarevia.clumsy.plugin.api;

public final class Client {
    private Client() { }

    public static void delay(long milliseconds) {
        command("client.delay", milliseconds);
    }

    public static void drop(int percent) {
        command("client.drop", Math.max(0, Math.min(100, percent)));
    }

    public static void reset() {
        PluginRuntimeBridge.requireHost().command("client.reset");
    }

    private static void command(String name, long value) {
        PluginRuntimeBridge.requireHost().command(name, Long.toString(Math.max(0L, value)));
    }
}
