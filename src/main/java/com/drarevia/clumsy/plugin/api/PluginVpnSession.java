/*
 * Packet bridge a subclass implements: readPacket fills a caller buffer and returns a count, and
 * writePacket sends the first length bytes.
 */
package com.drarevia.clumsy.plugin.api;

/** TUN packet bridge. */
public abstract class PluginVpnSession {

    public abstract int mtu();

    public abstract boolean isOpen();

    public abstract int readPacket(byte[] target) throws Exception;

    public abstract void writePacket(byte[] packet, int length) throws Exception;

    /** Unsupported unless a subclass provides it. */
    public boolean protect(int socketFd) {
        // Subclasses that can exempt a socket must override this, because the base throws rather
        // than returning false.
        throw new UnsupportedOperationException("protect is unavailable");
    }

    public abstract void close();
}
