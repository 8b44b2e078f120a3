/*
 * Result an interceptor returns for a packet: pass it on, drop it, or replace its payload with
 * given bytes.
 */
package com.drarevia.clumsy.plugin.api;

public final class PacketDecision {
    public enum Kind { PASS, DROP, REPLACE }
    public final Kind kind;
    private final byte[] replacement;

    private PacketDecision(Kind kind, byte[] replacement) {
        this.kind = kind;
        // Only REPLACE carries bytes; the array is copied here and on each read, so later edits to
        // either array leave the decision unchanged.
        this.replacement = replacement == null ? null : replacement.clone();
    }

    public static PacketDecision pass() { return new PacketDecision(Kind.PASS, null); }
    public static PacketDecision drop() { return new PacketDecision(Kind.DROP, null); }

    public static PacketDecision replacePayload(byte[] payload) {
        // Rejects null so that a REPLACE decision always has bytes.
        if (payload == null) throw new IllegalArgumentException("payload is null");
        return new PacketDecision(Kind.REPLACE, payload);
    }

    public byte[] replacement() {
        return replacement == null ? null : replacement.clone();
    }
}
