package com.drarevia.clumsy.plugin.api;

/** Reason a plugin is unloaded. */
public enum UnloadReason {
    OVERLAY_CLOSED,
    CONFIG_CHANGED,
    MANUAL_STOP,
    RUNTIME_ERROR
}
