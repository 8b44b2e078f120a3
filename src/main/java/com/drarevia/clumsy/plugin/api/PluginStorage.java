/*
 * String key-value store for the plugin; each operation checks its key and then goes to the host
 * through PluginRuntimeBridge.call.
 */
package com.drarevia.clumsy.plugin.api;

/** Per-plugin key-value store backed by the host. */
public final class PluginStorage {
    static final PluginStorage INSTANCE = new PluginStorage();
    private PluginStorage() { }

    public String get(String key, String fallback) {
        requireKey(key);
        String value = PluginRuntimeBridge.call("storage.get", key);
        // An empty reply counts as missing, so a stored empty string also yields the fallback; a
        // null fallback becomes an empty string.
        return value == null || value.isEmpty() ? (fallback == null ? "" : fallback) : value;
    }

    public String get(String key) { return get(key, ""); }

    public void put(String key, String value) {
        requireKey(key);
        // A null value is stored as an empty string.
        PluginRuntimeBridge.call("storage.put", key, value == null ? "" : value);
    }

    public boolean contains(String key) {
        requireKey(key);
        return Boolean.parseBoolean(PluginRuntimeBridge.call("storage.contains", key));
    }

    public void remove(String key) {
        requireKey(key);
        PluginRuntimeBridge.call("storage.remove", key);
    }

    public void clear() { PluginRuntimeBridge.call("storage.clear"); }

    public String[] keys() {
        String value = PluginRuntimeBridge.call("storage.keys");
        // Keys arrive separated by newlines; the -1 limit keeps trailing empty entries, and an
        // empty reply gives an empty array rather than one empty key.
        return value == null || value.isEmpty() ? new String[0] : value.split("\\n", -1);
    }

    private static void requireKey(String key) {
        // Keys must be 1 to 96 letters, digits, dots, underscores or hyphens.
        if (key == null || !key.matches("[A-Za-z0-9._-]{1,96}")) {
            throw new IllegalArgumentException("storage key must be 1..96 ASCII characters");
        }
    }
}
