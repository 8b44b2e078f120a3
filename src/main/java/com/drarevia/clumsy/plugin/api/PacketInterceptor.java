/*
 * Single-method callback the bridge calls for each packet; dispatchPacket treats a null return as
 * pass.
 */
package com.drarevia.clumsy.plugin.api;

@FunctionalInterface
public interface PacketInterceptor {
    PacketDecision onPacket(PacketData packet) throws Exception;
}
