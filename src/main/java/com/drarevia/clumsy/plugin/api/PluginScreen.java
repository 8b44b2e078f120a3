package com.drarevia.clumsy.plugin.api;

/** Plugin-created UI root. */
public interface PluginScreen {
    /**
     * Creates plugin UI.
     *
     * @param context context supplied by the host
     * @param host host controls
     * @return created UI root
     * @throws Exception operation failure
     */
    Object create(Object context, PluginScreenHost host) throws Exception;

    /**
     * Does nothing by default; override to release what create set up.
     */
    default void onDestroy() { }
}
