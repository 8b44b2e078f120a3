package com.drarevia.clumsy.plugin.api;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import standin.StandInHost;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Installs the stand-in host as the host app does, and clears it after each test. */
public abstract class HostTestBase {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    protected StandInHost host;

    @Before
    public void installHost() throws Exception {
        host = new StandInHost("plugin-1", "session-1", 1, folder.getRoot(), "root");
        PluginRuntimeBridge.install(host);
    }

    @After
    public void clearHost() {
        PluginRuntimeBridge.clear(host);
        PluginRuntimeBridge.clearPendingScreen();
    }

    /** The host saw exactly these commands since the last check. */
    protected void assertCommands(String... expected) {
        assertEquals(Arrays.asList(expected), host.commands());
        host.commands().clear();
    }
}
