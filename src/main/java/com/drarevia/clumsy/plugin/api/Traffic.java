/*
 * Validates arguments and turns each traffic call into a host command: a command name followed by
 * string arguments, with numbers in decimal and replacement bytes as lowercase hex. It covers raw
 * scripts, named hold queues that are later flushed or cleared, byte-length-preserving text
 * replacement, filter rules, and an in-process interceptor. A null selector means
 * PacketSelector.any(), and every selector is validated before its fields are read. The
 * interceptor is registered with PluginRuntimeBridge before the host is told to route packets to
 * it.
 */
package com.drarevia.clumsy.plugin.api;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Traffic control API. */
public final class Traffic {

    /**
     * Sent to the host in lower case ("pass", "drop", "replace"); REPLACE needs non-null
     * replacement bytes.
     */
    public enum Action {
        PASS, DROP, REPLACE
    }

    private Traffic() {
    }

    public static void run(String script) {
        if (script == null || script.trim().isEmpty()) {
            throw new IllegalArgumentException("script is empty");
        }
        PluginRuntimeBridge.requireHost().command("traffic.run", script);
    }

    public static void stop(String cleanupScript) {
        // A null cleanup script is sent as "", so the command always carries its argument.
        PluginRuntimeBridge.requireHost().command("traffic.stop",
                cleanupScript == null ? "" : cleanupScript);
    }

    public static void reset() {
        PluginRuntimeBridge.requireHost().command("traffic.reset");
    }

    public static void hold(Direction direction, String queue, PacketSelector selector) {
        if (direction == null) throw new IllegalArgumentException("direction is null");
        // A letter followed by at most 31 letters, digits or underscores, so 1..32 characters in
        // all: "q_1" passes, "1q" fails. requireDirectionAndQueue applies the same rule.
        if (queue == null || !queue.matches("[A-Za-z][A-Za-z0-9_]{0,31}")) {
            throw new IllegalArgumentException("invalid queue name");
        }
        PacketSelector value = selector == null ? PacketSelector.any() : selector;
        value.validate();
        // The domain check runs after validate, so a selector's own errors are reported first.
        if (!value.domain.isEmpty()) {
            throw new IllegalArgumentException("domain selector is not supported by hold; use rule or intercept");
        }
        // Argument order after the name: direction, queue, minSize, maxSize, ip, port, every,
        // limit.
        PluginRuntimeBridge.requireHost().command("traffic.hold", direction.scriptName, queue,
                Integer.toString(value.minSize), Integer.toString(value.maxSize),
                value.ip, Integer.toString(value.port), Integer.toString(value.every),
                Integer.toString(value.limit));
    }

    public static void flush(Direction direction, String queue, long intervalMs) {
        requireDirectionAndQueue(direction, queue);
        // A negative interval is sent as "0".
        PluginRuntimeBridge.requireHost().command("traffic.flush", direction.scriptName, queue,
                Long.toString(Math.max(0L, intervalMs)));
    }

    public static void clear(Direction direction, String queue) {
        requireDirectionAndQueue(direction, queue);
        PluginRuntimeBridge.requireHost().command("traffic.clear", direction.scriptName, queue);
    }

    public static void replaceText(Direction direction, String from, String to) {
        if (direction == null || from == null || to == null) throw new IllegalArgumentException("null argument");
        // Compares UTF-8 byte counts, not characters: "é" (2 bytes) may replace "ab" but not "a".
        if (from.getBytes(StandardCharsets.UTF_8).length != to.getBytes(StandardCharsets.UTF_8).length) {
            throw new IllegalArgumentException("replacement must preserve byte length");
        }
        PluginRuntimeBridge.requireHost().command("traffic.replaceText", direction.scriptName, from, to);
    }

    public static void rule(Direction direction, Action action, String sourceIp, String destinationIp,
                            int sourcePort, int destinationPort, int protocol, int minSize, int maxSize,
                            byte[] replacement) {
        if (direction == null || action == null) throw new IllegalArgumentException("direction/action is null");
        if (sourcePort < 0 || sourcePort > 65535 || destinationPort < 0 || destinationPort > 65535) {
            throw new IllegalArgumentException("port must be 0..65535");
        }
        // maxSize -1 skips the comparison with minSize; otherwise maxSize must be at least
        // minSize, so min 100 with max 50 is rejected.
        if (protocol < 0 || protocol > 255 || minSize < 0 || maxSize < -1
                || (maxSize >= 0 && maxSize < minSize)) throw new IllegalArgumentException("invalid packet filter");
        if (action == Action.REPLACE && replacement == null) throw new IllegalArgumentException("replacement is required");
        // Sends ten arguments after the name; null addresses become "", and the hex field is
        // filled only for REPLACE.
        PluginRuntimeBridge.requireHost().command("traffic.rule", direction.scriptName, action.name().toLowerCase(),
                sourceIp == null ? "" : sourceIp, destinationIp == null ? "" : destinationIp,
                Integer.toString(sourcePort), Integer.toString(destinationPort),
                Integer.toString(protocol), Integer.toString(minSize), Integer.toString(maxSize),
                action == Action.REPLACE ? hex(replacement) : "");
    }

    /** Rule matched by a packet selector, including its domain. */
    public static void rule(Direction direction, Action action, PacketSelector selector,
                            byte[] replacement) {
        if (direction == null || action == null) throw new IllegalArgumentException("direction/action is null");
        PacketSelector value = selector == null ? PacketSelector.any() : selector;
        value.validate();
        // The selector's ip and port fill the source slots, with "" for destination IP and "0" for
        // destination port and protocol. Domain, replacement hex and every are appended, making
        // twelve arguments.
        PluginRuntimeBridge.requireHost().command("traffic.rule", direction.scriptName,
                action.name().toLowerCase(), value.ip, "", Integer.toString(value.port),
                "0", "0", Integer.toString(value.minSize), Integer.toString(value.maxSize),
                value.domain, action == Action.REPLACE ? hex(requireReplacement(replacement)) : "",
                Integer.toString(value.every));
    }

    public static void clearRules() {
        PluginRuntimeBridge.requireHost().command("traffic.clearRules");
    }

    /** Installs a packet callback for packets matching the selector. */
    public static void intercept(Direction direction, PacketSelector selector, PacketInterceptor interceptor) {
        if (direction == null || interceptor == null) throw new IllegalArgumentException("direction/interceptor is null");
        PacketSelector value = selector == null ? PacketSelector.any() : selector;
        value.validate();
        // The callback is registered locally before the command, so it is already in place when
        // the host is asked to deliver packets.
        PluginRuntimeBridge.installInterceptor(interceptor);
        PluginRuntimeBridge.requireHost().command("traffic.interceptor", direction.scriptName,
                Integer.toString(value.minSize), Integer.toString(value.maxSize), value.ip,
                Integer.toString(value.port), Integer.toString(value.every), value.domain);
    }

    public static void clearInterceptor() {
        // The reverse of intercept: the local callback is dropped, then the host is told to stop.
        PluginRuntimeBridge.clearInterceptor();
        PluginRuntimeBridge.requireHost().command("traffic.clearInterceptor");
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        // Masking with 0xff stops sign extension, so byte -1 becomes "ff" and {0x0A, -1} becomes
        // "0aff".
        for (byte value : bytes) out.append(String.format(Locale.US, "%02x", value & 0xff));
        return out.toString();
    }

    private static byte[] requireReplacement(byte[] bytes) {
        // Used by the selector overload, which only calls it for REPLACE, so other actions may
        // pass null.
        if (bytes == null) throw new IllegalArgumentException("replacement is required");
        return bytes;
    }

    /**
     * Shared check for flush and clear, with the same queue-name rule as hold.
     */
    private static void requireDirectionAndQueue(Direction direction, String queue) {
        if (direction == null) throw new IllegalArgumentException("direction is null");
        if (queue == null || !queue.matches("[A-Za-z][A-Za-z0-9_]{0,31}")) {
            throw new IllegalArgumentException("invalid queue name");
        }
    }
}
