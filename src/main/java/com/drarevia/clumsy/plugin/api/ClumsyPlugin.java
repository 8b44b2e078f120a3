/*
 * Lifecycle callbacks a plugin implements. Every method has an empty default, so a plugin
 * overrides only the events it needs, and each is declared to throw any Exception.
 */
package com.drarevia.clumsy.plugin.api;

public interface ClumsyPlugin {
    default void onLoad(PluginContext context) throws Exception { }
    default void onClumsyStarted() throws Exception { }
    default void onOverlayStarted() throws Exception { }
    default void onButtonStart(int button) throws Exception { }
    default void onButtonStop(int button) throws Exception { }
    default void onUnload(UnloadReason reason) throws Exception { }
}
