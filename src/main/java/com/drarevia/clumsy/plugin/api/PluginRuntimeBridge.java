/*
 * Static link between the host and plugin code. The host installs a Host implementation and later
 * clears it, and plugin-facing classes reach it through requireHost, which also demands an active
 * session. The bridge also holds one packet interceptor, one pending screen with its title, and
 * one file-choice callback. Each sits in a single slot where a new value replaces the old one, and
 * the take methods hand a value out only once.
 */
package com.drarevia.clumsy.plugin.api;

import java.util.concurrent.atomic.AtomicReference;

public final class PluginRuntimeBridge {
    /**
     * Implemented by the host: command sends an operation with no result, and query returns one as
     * text.
     */
    public interface Host {
        void command(String operation, String... arguments);
        String query(String operation, String... arguments);
        /**
         * By default call sends a command and returns empty text. With this default,
         * PluginStorage.get returns its fallback, contains returns false and keys returns an empty
         * array.
         */
        default String call(String operation, String... arguments) {
            command(operation, arguments == null ? new String[0] : arguments);
            return "";
        }
        void toast(ToastSpec spec);
        RootResult root(String command, long timeoutMs);
        boolean isSessionActive();
        default String sessionId() { return ""; }
        default String pluginId() { return ""; }
        default boolean hasFeature(String feature) {
            return Boolean.parseBoolean(query("host.feature", feature));
        }
    }

    private static final AtomicReference<Host> HOST = new AtomicReference<>();
    private static final AtomicReference<PacketInterceptor> INTERCEPTOR = new AtomicReference<>();
    private static final AtomicReference<PluginScreen> PENDING_SCREEN = new AtomicReference<>();
    private static final AtomicReference<PluginFileResult> FILE_RESULT = new AtomicReference<>();
    private static volatile String pendingScreenTitle = "";

    private PluginRuntimeBridge() { }

    public static void install(Host host) { HOST.set(host); }

    public static void clear(Host host) {
        // compareAndSet clears only if the given host is still the installed one, so an older host
        // clearing itself can't remove a newer one; the interceptor is dropped only in that case.
        if (HOST.compareAndSet(host, null)) INTERCEPTOR.set(null);
    }

    public static void installInterceptor(PacketInterceptor interceptor) {
        INTERCEPTOR.set(interceptor);
    }

    public static void clearInterceptor() { INTERCEPTOR.set(null); }

    static String call(String operation, String... arguments) {
        return requireHost().call(operation, arguments);
    }

    static boolean hasFeature(String feature) {
        return requireHost().hasFeature(feature);
    }

    static void setPendingScreen(PluginScreen screen, String title) {
        if (screen == null) throw new IllegalArgumentException("screen is null");
        // The title is written before the screen is published.
        pendingScreenTitle = title == null ? "" : title;
        PENDING_SCREEN.set(screen);
    }

    public static PluginScreen takePendingScreen() {
        // getAndSet hands each pending screen out once; a second call returns null.
        return PENDING_SCREEN.getAndSet(null);
    }

    public static String pendingScreenTitle() { return pendingScreenTitle; }

    public static String takePendingScreenTitle() {
        String title = pendingScreenTitle;
        pendingScreenTitle = "";
        return title;
    }

    static void setFileResult(PluginFileResult result) {
        FILE_RESULT.set(result);
    }

    static PluginFileResult takeFileResult() {
        return FILE_RESULT.getAndSet(null);
    }

    /** Host callback: consume exactly one file-choice result. */
    public static void deliverFileResult(String uri, boolean cancelled, String error) {
        // The callback is taken before it is invoked, so a second delivery finds nothing and is
        // ignored; a null uri or error becomes an empty string.
        PluginFileResult result = takeFileResult();
        if (result != null) {
            result.onResult(uri == null ? "" : uri, cancelled, error == null ? "" : error);
        }
    }

    public static void clearPendingScreen() {
        // Clears the pending screen, its title and the file callback together.
        PENDING_SCREEN.set(null);
        pendingScreenTitle = "";
        FILE_RESULT.set(null);
    }

    public static PacketDecision dispatchPacket(PacketData packet) throws Exception {
        PacketInterceptor interceptor = INTERCEPTOR.get();
        // With no interceptor installed, or a null result, the packet passes; exceptions from the
        // interceptor reach the caller.
        if (interceptor == null) return PacketDecision.pass();
        PacketDecision result = interceptor.onPacket(packet);
        return result == null ? PacketDecision.pass() : result;
    }

    static Host requireHost() {
        Host host = HOST.get();
        // An absent host and a host whose session has ended both fail here, so every API call
        // through requireHost throws IllegalStateException outside a live session.
        if (host == null || !host.isSessionActive()) {
            throw new IllegalStateException("Clumsy plugin session is not active");
        }
        return host;
    }
}
