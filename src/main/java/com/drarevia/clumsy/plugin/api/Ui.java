/*
 * Static helpers for host UI: toasts go through the host's toast call, and sounds go as "ui.sound"
 * or "ui.soundStop" commands.
 */
package com.drarevia.clumsy.plugin.api;

/** Native host UI operations. */
public final class Ui {

    private Ui() {
    }

    public static void toast(String text) {
        toast(new ToastSpec(text));
    }

    public static void toast(ToastSpec spec) {
        // A null spec is replaced by a default ToastSpec with empty text.
        PluginRuntimeBridge.requireHost().toast(spec == null ? new ToastSpec() : spec);
    }

    public static void sound(String name) {
        // Uses full volume, 100.
        sound(name, 100);
    }

    public static void sound(String name, int volume) {
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("sound name is empty");
        // The name is sent trimmed, and the volume is clamped to 0..100, so 250 is sent as "100".
        PluginRuntimeBridge.requireHost().command("ui.sound", name.trim(),
                Integer.toString(Math.max(0, Math.min(100, volume))));
    }

    public static void stopSound() {
        PluginRuntimeBridge.requireHost().command("ui.soundStop");
    }
}
