package com.drarevia.clumsy.plugin.api;

import org.junit.Test;
import standin.StandInHost;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The checks, clamps and error paths the jobs rest on. */
public class RulesTest extends HostTestBase {

    @Test
    public void appAndButtonChecks() {
        assertThrows(IllegalArgumentException.class, () -> App.set(" ", "x"));
        assertThrows(IllegalArgumentException.class, () -> App.visible(null, true));
        assertThrows(IllegalArgumentException.class, () -> App.setButtonVisibleAt(3, true));
        assertThrows(IllegalArgumentException.class, () -> App.isButtonActiveAt(-1));
        assertThrows(IllegalArgumentException.class, () -> App.selectApplication(" "));
        assertThrows(IllegalArgumentException.class, () -> Button.of(0));
        assertThrows(IllegalArgumentException.class, () -> Button.of(4));
        App.visible("button.2.visible", true);
        assertCommands("app.set [button.2.visible, true]");
    }

    @Test
    public void selectorChecks() {
        assertThrows(IllegalArgumentException.class, () -> PacketSelector.any().port(0));
        assertThrows(IllegalArgumentException.class, () -> PacketSelector.any().port(65536));
        assertThrows(IllegalArgumentException.class, () -> PacketSelector.any().ip("host"));
        assertThrows(IllegalArgumentException.class, () -> PacketSelector.any().domain("-bad.com"));
        PacketSelector inverted = PacketSelector.any().minSize(200).maxSize(100);
        assertThrows(IllegalArgumentException.class, () -> Traffic.hold(Direction.CLIENT, "q", inverted));
        assertThrows(IllegalArgumentException.class,
                () -> Traffic.intercept(Direction.CLIENT, inverted, packet -> null));
        assertThrows(IllegalArgumentException.class,
                () -> Traffic.hold(Direction.CLIENT, "q", PacketSelector.any().domain("a.com")));
        assertTrue(host.commands().isEmpty());
    }

    @Test
    public void trafficChecks() {
        assertThrows(IllegalArgumentException.class, () -> Traffic.run(" "));
        assertThrows(IllegalArgumentException.class, () -> Traffic.hold(Direction.CLIENT, "1q", null));
        assertThrows(IllegalArgumentException.class, () -> Traffic.flush(Direction.CLIENT, "q-1", 0));
        Traffic.clear(Direction.CLIENT, "q2345678901234567890123456789012");
        assertThrows(IllegalArgumentException.class,
                () -> Traffic.clear(Direction.CLIENT, "q23456789012345678901234567890123"));
        assertThrows(IllegalArgumentException.class, () -> Traffic.replaceText(Direction.CLIENT, "a", "\u00e9"));
        assertThrows(IllegalArgumentException.class, () -> rule(Traffic.Action.PASS, 65536, 0, 0, -1, null));
        assertThrows(IllegalArgumentException.class, () -> rule(Traffic.Action.PASS, 0, 256, 0, -1, null));
        assertThrows(IllegalArgumentException.class, () -> rule(Traffic.Action.PASS, 0, 6, 0, -2, null));
        assertThrows(IllegalArgumentException.class, () -> rule(Traffic.Action.PASS, 0, 6, 10, 5, null));
        assertThrows(IllegalArgumentException.class, () -> rule(Traffic.Action.REPLACE, 0, 6, 0, -1, null));
        assertThrows(IllegalArgumentException.class,
                () -> Traffic.rule(Direction.CLIENT, Traffic.Action.REPLACE, null, null));
        assertThrows(IllegalArgumentException.class, () -> Traffic.intercept(Direction.CLIENT, null, null));
        rule(Traffic.Action.PASS, 0, 6, 10, 10, new byte[] {1});
        assertCommands("traffic.clear [client, q2345678901234567890123456789012]",
                "traffic.rule [client, pass, , , 0, 0, 6, 10, 10, ]");
    }

    private static void rule(Traffic.Action action, int port, int protocol, int minSize, int maxSize,
                             byte[] replacement) {
        Traffic.rule(Direction.CLIENT, action, null, null, port, 0, protocol, minSize, maxSize, replacement);
    }

    @Test
    public void packetsAndDecisionsAreCopies() {
        byte[] raw = {1, 2, 3};
        PacketData packet = new PacketData(Direction.SERVER, "", "", null, 0, 0, 17, 80, raw);
        raw[0] = 9;
        packet.bytes()[1] = 9;
        assertArrayEquals(new byte[] {1, 2, 3}, packet.bytes());
        assertEquals(3, packet.payloadOffset);
        assertEquals(0, packet.payload().length);
        assertEquals("", packet.domain);
        assertEquals(3, new PacketData(Direction.SERVER, "", "", "", 0, 0, 17, -4, raw).payload().length);
        byte[] payload = {5};
        PacketDecision decision = PacketDecision.replacePayload(payload);
        payload[0] = 6;
        decision.replacement()[0] = 7;
        assertArrayEquals(new byte[] {5}, decision.replacement());
        assertEquals(0, PacketDecision.replacePayload(new byte[0]).replacement().length);
        assertNull(PacketDecision.drop().replacement());
        assertThrows(IllegalArgumentException.class, () -> PacketDecision.replacePayload(null));
    }

    @Test
    public void interceptorFaultsReachTheHost() {
        Traffic.intercept(Direction.CLIENT, null, packet -> { throw new IllegalStateException("boom"); });
        PacketData packet = new PacketData(Direction.CLIENT, "", "", "", 0, 0, 6, 0, null);
        assertEquals("boom", assertThrows(IllegalStateException.class,
                () -> PluginRuntimeBridge.dispatchPacket(packet)).getMessage());
    }

    @Test
    public void storageKeysAndFallback() {
        PluginStorage storage = PluginServices.storage();
        assertThrows(IllegalArgumentException.class, () -> storage.get("", "x"));
        assertThrows(IllegalArgumentException.class, () -> storage.put("a b", "x"));
        assertThrows(IllegalArgumentException.class, () -> storage.contains(new String(new char[97]).replace('\0', 'k')));
        storage.put("empty", null);
        assertTrue(storage.contains("empty"));
        assertEquals("fallback", storage.get("empty", "fallback"));
        assertEquals("", storage.get("missing", null));
    }

    @Test
    public void filePathsAndHex() {
        PluginFiles files = PluginServices.files();
        for (String path : new String[] {null, " ", "/etc/passwd", "a/../b", "a\u0000", new String(new char[241]).replace('\0', 'p')}) {
            assertThrows(IllegalArgumentException.class, () -> files.read(path));
        }
        assertThrows(IllegalArgumentException.class, () -> files.write("a", null));
        assertThrows(IllegalArgumentException.class, () -> files.readUri("file://a"));
        assertEquals("00ff7f80", PluginFiles.encodeHex(new byte[] {0, -1, 127, -128}));
        assertArrayEquals(new byte[] {-1, 10}, PluginFiles.decodeHex("FF0a"));
        assertThrows(IllegalStateException.class, () -> PluginFiles.decodeHex("abc"));
        assertThrows(IllegalStateException.class, () -> PluginFiles.decodeHex("zz"));
        assertThrows(IllegalStateException.class, () -> PluginFiles.decodeHex(null));
    }

    @Test
    public void vpnConfigChecksAndSpec() {
        PluginVpnConfig config = new PluginVpnConfig();
        assertThrows(IllegalArgumentException.class, () -> config.mtu(575));
        assertThrows(IllegalArgumentException.class, () -> config.mtu(65536));
        assertThrows(IllegalArgumentException.class, () -> config.address("10.0.0.1", 33));
        assertThrows(IllegalArgumentException.class, () -> config.address(" ", 24));
        assertThrows(IllegalArgumentException.class, () -> config.route("10.0.0.0/33"));
        assertThrows(IllegalArgumentException.class, () -> config.route("10.0.0.0"));
        assertThrows(IllegalArgumentException.class, () -> config.dns(" "));
        config.address(" 10.1.0.2 ", 24).clearRoutes().route("10.1.0.0/16").route("10.2.0.0/16").dns("10.1.0.1");
        assertEquals("1500;10.1.0.2;24;10.1.0.0/16,10.2.0.0/16;8.8.8.8,10.1.0.1", config.toSpec());
        PluginVpn.start(null);
        PluginVpn.start();
        assertCommands("app.pluginVpn.start [1500;10.11.0.2;32;0.0.0.0/0;8.8.8.8]", "app.pluginVpn.start []");
    }

    @Test
    public void vpnStateParseAndEngineFailure() {
        assertEquals(PluginVpnState.IDLE, PluginVpnState.parse(null));
        assertEquals(PluginVpnState.IDLE, PluginVpnState.parse("bogus"));
        assertEquals(PluginVpnState.STOPPING, PluginVpnState.parse(" stopping "));
        assertFalse(PluginVpn.isAvailable());
        List<Throwable> errors = new ArrayList<>();
        host.setVpnEngine(new PluginVpnEngine() {
            @Override public void onVpnStart(PluginVpnSession session) {
                assertThrows(UnsupportedOperationException.class, () -> session.protect(3));
                throw new IllegalStateException("no tun");
            }
            @Override public void onVpnError(Throwable error) { errors.add(error); }
        });
        PluginVpn.start();
        assertEquals(PluginVpnState.FAILED, PluginVpn.state());
        assertEquals("no tun", PluginVpn.lastError());
        assertEquals(1, errors.size());
    }

    @Test
    public void bridgePendingScreenAndFileResultAreOneShot() {
        List<String> results = new ArrayList<>();
        host.endSession();
        PluginScreen screen = (context, screenHost) -> null;
        assertThrows(IllegalStateException.class, () -> PluginServices.activity().open(screen, null));
        assertSame(screen, PluginRuntimeBridge.takePendingScreen());
        assertNull(PluginRuntimeBridge.takePendingScreen());
        assertEquals("", PluginRuntimeBridge.takePendingScreenTitle());
        assertThrows(IllegalArgumentException.class, () -> PluginServices.activity().open(null, "t"));
        assertThrows(IllegalArgumentException.class, () -> PluginServices.activity().openDirectory(null));
        assertThrows(IllegalStateException.class, () -> PluginServices.activity().openDirectory(
                (uri, cancelled, error) -> results.add("first")));
        assertThrows(IllegalStateException.class, () -> PluginServices.activity().openDocument(null,
                (uri, cancelled, error) -> results.add(uri + "|" + cancelled + "|" + error)));
        PluginRuntimeBridge.deliverFileResult(null, true, null);
        PluginRuntimeBridge.deliverFileResult("content://again", false, "");
        assertEquals("[|true|]", results.toString());
        assertThrows(IllegalStateException.class, () -> PluginServices.activity().openDirectory(
                (uri, cancelled, error) -> results.add("dropped")));
        PluginRuntimeBridge.clearPendingScreen();
        PluginRuntimeBridge.deliverFileResult("content://x", false, "");
        assertEquals(1, results.size());
    }

    @Test
    public void callsNeedAnInstalledHostWithAnActiveSession() throws Exception {
        StandInHost stale = host;
        host = new StandInHost("plugin-2", "session-2", 2, folder.getRoot());
        PluginRuntimeBridge.install(host);
        Traffic.intercept(Direction.CLIENT, null, packet -> PacketDecision.drop());
        PluginRuntimeBridge.clear(stale);
        assertEquals("plugin-2", PluginServices.pluginId());
        PacketData packet = new PacketData(Direction.CLIENT, "", "", "", 0, 0, 6, 0, null);
        assertEquals(PacketDecision.Kind.DROP, PluginRuntimeBridge.dispatchPacket(packet).kind);
        host.endSession();
        assertThrows(IllegalStateException.class, () -> App.set("k", "v"));
        assertThrows(IllegalStateException.class, PluginServices::apiVersion);
        assertFalse(PluginServices.hasFeature(" "));
        PluginRuntimeBridge.clear(host);
        assertEquals(PacketDecision.Kind.PASS, PluginRuntimeBridge.dispatchPacket(packet).kind);
        assertThrows(IllegalStateException.class, () -> Root.exec("true"));
        assertThrows(IllegalStateException.class, () -> PluginServices.storage().get("k"));
        assertThrows(IllegalArgumentException.class, () -> Root.exec(" "));
    }
}
