/*
 * Shows or cancels host notifications by a positive id chosen by the plugin; a null title or text
 * is sent as an empty string.
 */
package com.drarevia.clumsy.plugin.api;

public final class PluginNotifications {
    static final PluginNotifications INSTANCE = new PluginNotifications();
    private PluginNotifications() { }

    public void show(int id, String title, String text) {
        // Both methods reject ids below 1, so show and cancel accept the same set of ids.
        if (id < 1) throw new IllegalArgumentException("notification id must be positive");
        PluginRuntimeBridge.requireHost().command("ui.notification", Integer.toString(id),
                title == null ? "" : title, text == null ? "" : text);
    }

    public void cancel(int id) {
        if (id < 1) throw new IllegalArgumentException("notification id must be positive");
        PluginRuntimeBridge.requireHost().command("ui.notification.cancel", Integer.toString(id));
    }
}
