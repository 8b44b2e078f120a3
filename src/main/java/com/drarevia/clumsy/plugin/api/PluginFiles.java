package com.drarevia.clumsy.plugin.api;

public final class PluginFiles {
    static final PluginFiles INSTANCE = new PluginFiles();
    private PluginFiles() { }

    public byte[] read(String path) {
        return decodeHex(PluginRuntimeBridge.call("file.read", requirePath(path)));
    }

    public void write(String path, byte[] data) {
        if (data == null) throw new IllegalArgumentException("data is null");
        PluginRuntimeBridge.call("file.write", requirePath(path), encodeHex(data));
    }

    public void delete(String path) {
        PluginRuntimeBridge.call("file.delete", requirePath(path));
    }

    public String[] list(String directory) {
        String value = PluginRuntimeBridge.call("file.list", directory == null || directory.isEmpty()
                ? "" : requirePath(directory));
        return value == null || value.isEmpty() ? new String[0] : value.split("\\n", -1);
    }

    public byte[] readUri(String uri) {
        if (uri == null || !uri.startsWith("content://")) {
            throw new IllegalArgumentException("content URI required");
        }
        return decodeHex(PluginRuntimeBridge.call("file.readUri", uri));
    }

    private static String requirePath(String path) {
        if (path == null || path.trim().isEmpty() || path.startsWith("/") || path.contains("..")
                || path.indexOf('\u0000') >= 0 || path.length() > 240) {
            throw new IllegalArgumentException("path must be relative to plugin storage");
        }
        return path;
    }

    /**
     * Encodes bytes as lowercase hex.
     *
     * @param data data
     * @return hex text
     */
    public static String encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        final char[] hex = "0123456789abcdef".toCharArray();
        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xff;
            out[i * 2] = hex[value >>> 4];
            out[i * 2 + 1] = hex[value & 0x0f];
        }
        return new String(out);
    }

    /**
     * Decodes hex text into bytes.
     *
     * @param text hex text
     * @return decoded bytes
     */
    public static byte[] decodeHex(String text) {
        if (text == null || (text.length() & 1) != 0) {
            throw new IllegalStateException("invalid host byte result");
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(text.charAt(i * 2), 16);
            int low = Character.digit(text.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) throw new IllegalStateException("invalid host byte result");
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
