/*
 * Callbacks for an engine running in the plugin's process; each defaults to a no-op, and
 * onVpnStart supplies the session used for packet I/O.
 */
package com.drarevia.clumsy.plugin.api;

/** In-process TUN engine. */
public interface PluginVpnEngine {
    default void onVpnStart(PluginVpnSession session) throws Exception {}

    default void onVpnStop() throws Exception {}

    default void onVpnError(Throwable error) {}
}
