/*
 * Static entry point to the service singletons and a few host queries. The storage, files,
 * activity and notifications methods return the single instances held by those classes, and the
 * other methods go through PluginRuntimeBridge.
 */
package com.drarevia.clumsy.plugin.api;

public final class PluginServices {
    private PluginServices() { }

    public static PluginStorage storage() { return PluginStorage.INSTANCE; }
    public static PluginFiles files() { return PluginFiles.INSTANCE; }
    public static PluginActivity activity() { return PluginActivity.INSTANCE; }
    public static PluginNotifications notifications() { return PluginNotifications.INSTANCE; }

    public static boolean hasFeature(String feature) {
        // A null or blank name returns false without contacting the host, so it needs no session;
        // other names are trimmed first.
        if (feature == null || feature.trim().isEmpty()) return false;
        return PluginRuntimeBridge.hasFeature(feature.trim());
    }

    public static String apiVersion() { return PluginRuntimeBridge.call("host.apiVersion"); }
    public static String sessionId() { return PluginRuntimeBridge.requireHost().sessionId(); }
    public static String pluginId() { return PluginRuntimeBridge.requireHost().pluginId(); }
}
