/*
 * Lifecycle states of the plugin VPN, with lenient parsing from text.
 */
package com.drarevia.clumsy.plugin.api;

import java.util.Locale;

/** VPN lifecycle visible to a plugin. */
public enum PluginVpnState {
    IDLE,
    STARTING,
    READY,
    RUNNING,
    STOPPING,
    FAILED;

    public static PluginVpnState parse(String value) {
        if (value == null) return IDLE;
        try {
            // Case and surrounding spaces are ignored, so " running " gives RUNNING; Locale.US
            // keeps uppercasing independent of the device locale. Null or unknown names fall back
            // to IDLE.
            return valueOf(value.trim().toUpperCase(Locale.US));
        } catch (Exception ignored) {
            return IDLE;
        }
    }
}
