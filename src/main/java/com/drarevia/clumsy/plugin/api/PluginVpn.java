/*
 * Controls the host's plugin VPN: it starts the VPN with default or given settings, stops it, and
 * queries availability, state and last error. Every method needs an active session through
 * requireHost.
 */
package com.drarevia.clumsy.plugin.api;

public final class PluginVpn {
    private PluginVpn() { }

    public static void start() {
        PluginRuntimeBridge.requireHost().command("app.pluginVpn.start");
    }

    /**
     * Starts the plugin VPN with the supplied settings; null uses the defaults.
     *
     * @param config config
     */
    public static void start(PluginVpnConfig config) {
        PluginRuntimeBridge.requireHost().command("app.pluginVpn.start",
                config == null ? new PluginVpnConfig().toSpec() : config.toSpec());
    }

    public static void stop() {
        PluginRuntimeBridge.requireHost().command("app.pluginVpn.stop");
    }

    public static boolean isAvailable() {
        return Boolean.parseBoolean(PluginRuntimeBridge.requireHost().query("app.pluginVpn.available"));
    }

    public static PluginVpnState state() {
        // The host's text reply is turned into a state by PluginVpnState.parse.
        return PluginVpnState.parse(PluginRuntimeBridge.requireHost().query("app.pluginVpn.state"));
    }

    public static String lastError() {
        String value = PluginRuntimeBridge.requireHost().query("app.pluginVpn.error");
        // A null reply becomes an empty string, so callers never receive null.
        return value == null ? "" : value;
    }
}
