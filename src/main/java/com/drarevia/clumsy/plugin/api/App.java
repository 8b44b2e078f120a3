/*
 * Gives plugins static controls over the host app's settings, button visibility, VPN and selected
 * target application, with each call forwarded to the host as a named command or query. Every
 * method first gets the host through PluginRuntimeBridge.requireHost, so each call throws
 * IllegalStateException when no host is installed or its session has ended. Visibility and accent
 * setters funnel through set, and button indexes are zero-based here but sent to the host as
 * one-based numbers.
 */
package com.drarevia.clumsy.plugin.api;

public final class App {
    public static final String VPN_ENABLED = "vpn.enabled";
    public static final String WATERMARK_VISIBLE = "watermark.visible";
    public static final String BUTTON_1_VISIBLE = "button.1.visible";
    public static final String BUTTON_2_VISIBLE = "button.2.visible";
    public static final String BUTTON_3_VISIBLE = "button.3.visible";
    public static final String MAIN_BUTTON_VISIBLE = "main.button.visible";
    public static final String THEME_ACCENT = "theme.accent";
    private App() { }

    public static void set(String key, String value) {
        if (key == null || key.trim().isEmpty()) throw new IllegalArgumentException("key is empty");
        // Key and value are trimmed before sending, and a null value is sent as an empty string.
        PluginRuntimeBridge.requireHost().command("app.set", key.trim(), value == null ? "" : value.trim());
    }

    public static void visible(String target, boolean visible) {
        if (target == null || target.trim().isEmpty()) throw new IllegalArgumentException("target is empty");
        // The suffix is appended only when missing, so visible("button.2", true) and
        // visible("button.2.visible", true) both set button.2.visible to "true"; set trims the
        // final key.
        String key = target.endsWith(".visible") ? target : target + ".visible";
        set(key, Boolean.toString(visible));
    }

    public static void accent(String color) {
        set(THEME_ACCENT, color);
    }

    public static void setButtonVisibleAt(int index, boolean visible) {
        requireIndex(index);
        // Index 0 maps to button.1, so index 2 sets button.3.visible.
        visible("button." + (index + 1), visible);
    }

    public static void hideCurrentButton() {
        // The host's reply must be decimal text; anything else makes parseInt throw
        // NumberFormatException.
        int number = Integer.parseInt(PluginRuntimeBridge.requireHost()
                .query("app.currentButton"));
        visible("button." + number, false);
    }

    public static int activeButtonCount() {
        return Integer.parseInt(PluginRuntimeBridge.requireHost()
                .query("app.activeButtonCount"));
    }

    public static boolean isButtonActiveAt(int index) {
        requireIndex(index);
        // parseBoolean yields true only for "true" in any case, so any other reply counts as
        // inactive.
        return Boolean.parseBoolean(PluginRuntimeBridge.requireHost()
                .query("app.isButtonActive", Integer.toString(index + 1)));
    }

    private static void requireIndex(int index) {
        // Only indexes 0, 1 and 2 pass, matching the three buttons.
        if (index < 0 || index > 2) {
            throw new IllegalArgumentException("index must be 0..2");
        }
    }

    public static void stopVpn() {
        PluginRuntimeBridge.requireHost().command("app.stopVpn");
    }

    public static String selectedPackage() {
        return PluginRuntimeBridge.requireHost().query("app.selectedPackage");
    }

    public static String selectedApplicationName() {
        return PluginRuntimeBridge.requireHost().query("app.selectedName");
    }

    public static void selectApplication(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            throw new IllegalArgumentException("package is empty");
        }
        PluginRuntimeBridge.requireHost().command("app.select", packageName.trim());
    }

    public static void clearApplicationSelection() {
        // Sends the empty package name that selectApplication itself refuses, which is how the
        // selection is cleared.
        PluginRuntimeBridge.requireHost().command("app.select", "");
    }
}
