/*
 * Opens and closes a host activity showing plugin UI, and starts document or directory pickers.
 * Each opening call first stores its screen or callback in PluginRuntimeBridge and only then sends
 * the host command. The bridge holds one file callback at a time, so starting a second picker
 * replaces the first one's callback.
 */
package com.drarevia.clumsy.plugin.api;

public final class PluginActivity {
    static final PluginActivity INSTANCE = new PluginActivity();
    private PluginActivity() { }

    public void open(PluginScreen screen, String title) {
        // Stored before the command is sent, so it is already in place when the host handles
        // activity.open.
        PluginRuntimeBridge.setPendingScreen(screen, title);
        PluginRuntimeBridge.requireHost().command("activity.open");
    }

    public void close() {
        PluginRuntimeBridge.requireHost().command("activity.close");
    }

    /**
     * Opens a document picker.
     *
     * @param mimeTypes MIME type filters
     * @param callback receives the chosen document
     */
    public void openDocument(String[] mimeTypes, PluginFileResult callback) {
        if (callback == null) throw new IllegalArgumentException("callback is null");
        PluginRuntimeBridge.setFileResult(callback);
        PluginRuntimeBridge.requireHost().command("activity.openDocument", joinMime(mimeTypes));
    }

    /**
     * Opens a directory picker.
     *
     * @param callback receives the chosen directory
     */
    public void openDirectory(PluginFileResult callback) {
        if (callback == null) throw new IllegalArgumentException("callback is null");
        PluginRuntimeBridge.setFileResult(callback);
        PluginRuntimeBridge.requireHost().command("activity.openDirectory");
    }

    private static String joinMime(String[] types) {
        if (types == null || types.length == 0) return "*/*";
        StringBuilder out = new StringBuilder();
        for (String type : types) {
            if (type == null || type.trim().isEmpty()) continue;
            if (out.length() > 0) out.append(',');
            out.append(type.trim().replace(",", ""));
        }
        return out.length() == 0 ? "*/*" : out.toString();
    }
}
