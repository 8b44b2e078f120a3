/*
 * Builds packet-matching criteria: size bounds, IP, domain, port, a sampling step and a limit.
 * Setters clamp or validate their input and return this for chaining. The fields are
 * package-private with no getters, and validate checks the one rule that spans two fields.
 */
package com.drarevia.clumsy.plugin.api;

import java.util.Locale;

public final class PacketSelector {
    int minSize = 0;
    int maxSize = 65535;
    String ip = "";
    String domain = "";
    /**
     * The default 0 can't be produced by port(), which accepts only 1..65535.
     */
    int port = 0;
    int every = 1;
    int limit = 256;

    public static PacketSelector any() {
        return new PacketSelector();
    }

    public PacketSelector minSize(int bytes) {
        minSize = Math.max(0, Math.min(65535, bytes));
        return this;
    }

    public PacketSelector maxSize(int bytes) {
        maxSize = Math.max(0, Math.min(65535, bytes));
        return this;
    }

    public PacketSelector ip(String value) {
        // Only the characters are checked: hex digits, colons and dots, which covers both IPv4 and
        // IPv6 notation.
        if (value == null || !value.matches("[0-9a-fA-F:.]+")) {
            throw new IllegalArgumentException("invalid IP");
        }
        ip = value;
        return this;
    }

    public PacketSelector port(int value) {
        if (value < 1 || value > 65535) {
            throw new IllegalArgumentException("port must be 1..65535");
        }
        port = value;
        return this;
    }

    public PacketSelector domain(String value) {
        // The trimmed, lowercased value must begin and end with a letter or digit and be at most
        // 253 characters; "Example.COM " is stored as "example.com".
        if (value == null || !value.trim().toLowerCase(Locale.US)
                .matches("[a-z0-9](?:[a-z0-9.-]{0,251}[a-z0-9])?")) {
            throw new IllegalArgumentException("invalid domain");
        }
        domain = value.trim().toLowerCase(Locale.US);
        return this;
    }

    public PacketSelector every(int value) {
        // Values below 1 become 1.
        every = Math.max(1, value);
        return this;
    }

    public PacketSelector limit(int value) {
        // Clamped to 1..4096, so 10000 becomes 4096 and 0 becomes 1.
        limit = Math.max(1, Math.min(4096, value));
        return this;
    }

    void validate() {
        // The size setters clamp each bound on its own, so a max below the min is caught only
        // here.
        if (maxSize < minSize) {
            throw new IllegalArgumentException("maxSize must be >= minSize");
        }
    }
}
