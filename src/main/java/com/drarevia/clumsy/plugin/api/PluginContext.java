/*
 * Per-load values handed to a plugin (its id, session id, button number, an Android context held
 * as Object and a native library directory), plus a facade over the shared host services. All
 * fields are final and set once. The four-argument constructor delegates with an empty native
 * library directory.
 */
package com.drarevia.clumsy.plugin.api;

public final class PluginContext {
    private final String pluginId;
    private final String sessionId;
    private final int button;
    private final Object androidContext;
    private final String nativeLibraryDirectory;

    public PluginContext(String pluginId, String sessionId, int button, Object androidContext) {
        this(pluginId, sessionId, button, androidContext, "");
    }

    public PluginContext(String pluginId, String sessionId, int button, Object androidContext,
                         String nativeLibraryDirectory) {
        this.pluginId = pluginId;
        this.sessionId = sessionId;
        this.button = button;
        this.androidContext = androidContext;
        // A null directory is stored as an empty string.
        this.nativeLibraryDirectory = nativeLibraryDirectory == null ? "" : nativeLibraryDirectory;
    }

    public String pluginId() {
        return pluginId;
    }

    public String sessionId() {
        return sessionId;
    }

    public int button() {
        return button;
    }

    public String nativeLibraryDirectory() {
        return nativeLibraryDirectory;
    }

    public PluginServicesFacade services() {
        // Builds a new facade on each call; it holds no state and forwards to PluginServices, so
        // every instance reaches the same singletons.
        return new PluginServicesFacade();
    }

    /** Facade over the host services. */
    public static final class PluginServicesFacade {
        public PluginStorage storage() {
            return PluginServices.storage();
        }
        public PluginFiles files() {
            return PluginServices.files();
        }
        public PluginActivity activity() {
            return PluginServices.activity();
        }
        public PluginNotifications notifications() {
            return PluginServices.notifications();
        }

        public boolean hasFeature(String feature) { return PluginServices.hasFeature(feature); }
        public String apiVersion() { return PluginServices.apiVersion(); }
    }

    @SuppressWarnings("unchecked")
    public <T> T androidContext() {
        return (T) androidContext;
    }
}
