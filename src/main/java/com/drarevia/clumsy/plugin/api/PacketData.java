/*
 * Unmodifiable snapshot of one packet handed to a PacketInterceptor, with addresses, domain,
 * ports, protocol number and raw bytes. The fields are final, and the byte array is never exposed
 * directly.
 */
package com.drarevia.clumsy.plugin.api;

import java.util.Arrays;

public final class PacketData {
    public final Direction direction;
    public final String sourceIp;
    public final String destinationIp;
    public final String domain;
    public final int sourcePort;
    public final int destinationPort;
    public final int protocol;
    public final int payloadOffset;
    private final byte[] bytes;

    public PacketData(Direction direction, String sourceIp, String destinationIp, String domain,
                      int sourcePort, int destinationPort, int protocol, int payloadOffset,
                      byte[] bytes) {
        this.direction = direction;
        this.sourceIp = sourceIp;
        this.destinationIp = destinationIp;
        // A null domain is stored as an empty string.
        this.domain = domain == null ? "" : domain;
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
        this.protocol = protocol;
        // Cloned on the way in and again in bytes(), so neither the caller's array nor edits to a
        // returned copy change this packet.
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
        // Clamped after bytes is set, so it always falls within 0..size(); with 40 bytes an offset
        // of 60 becomes 40 and payload() returns an empty array.
        this.payloadOffset = Math.max(0, Math.min(payloadOffset, this.bytes.length));
    }

    public int size() {
        return bytes.length;
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    public byte[] payload() {
        return Arrays.copyOfRange(bytes, payloadOffset, bytes.length);
    }
}
