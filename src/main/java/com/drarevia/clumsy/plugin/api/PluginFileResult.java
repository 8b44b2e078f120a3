package com.drarevia.clumsy.plugin.api;

/**
 * Receives the result of a file or directory choice.
 */
public interface PluginFileResult {
    /**
     * Publishes the result.
     *
     * @param uri chosen URI, empty if none
     * @param cancelled whether the choice was cancelled
     * @param error error message, empty if none
     */
    void onResult(String uri, boolean cancelled, String error);
}
