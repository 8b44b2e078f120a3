package com.drarevia.clumsy.plugin.api;

/** Minimal host-owned controls for plugin-created UI. */
public interface PluginScreenHost {
    void close();
    void toast(String message);
}
