/*
 * Checks that each plugin API call reaches the StandInHost installed by HostTestBase as the
 * expected command line. assertCommands compares the host's recorded lines in order and then
 * empties them, so each check covers only the calls made since the last one. Some tests also read
 * the host's side directly: the temporary folder, queued TUN packets, or callbacks the host
 * invokes synchronously, such as screen creation and file-picker answers.
 */
package com.drarevia.clumsy.plugin.api;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** One test for each job a plugin runs through the host. */
public class JobsTest extends HostTestBase {

    @Test
    public void lifecycleRunsWithinTheSession() throws Exception {
        List<String> seen = new ArrayList<>();
        ClumsyPlugin plugin = new ClumsyPlugin() {
            // apiVersion comes from the host's "host.apiVersion" call, which is "1", and button()
            // is the 2 passed to the constructor.
            @Override public void onLoad(PluginContext context) {
                seen.add("load " + context.pluginId() + " " + context.button() + " " + context.services().apiVersion());
            }
            @Override public void onButtonStart(int button) { Client.delay(10); seen.add("start " + button); }
            @Override public void onButtonStop(int button) { Client.reset(); seen.add("stop " + button); }
            @Override public void onUnload(UnloadReason reason) { seen.add("unload " + reason); }
        };
        plugin.onLoad(new PluginContext("plugin-1", "session-1", 2, null, null));
        plugin.onClumsyStarted();
        plugin.onOverlayStarted();
        plugin.onButtonStart(2);
        plugin.onButtonStop(2);
        plugin.onUnload(UnloadReason.OVERLAY_CLOSED);
        // After clearing, the host is gone, so the Client.reset at the end throws
        // IllegalStateException instead of sending a command.
        PluginRuntimeBridge.clear(host);
        assertEquals("[load plugin-1 2 1, start 2, stop 2, unload OVERLAY_CLOSED]", seen.toString());
        assertCommands("client.delay [10]", "client.reset []");
        assertThrows(IllegalStateException.class, Client::reset);
    }

    @Test
    public void appSettingsReachTheHost() {
        // The key is trimmed and a null value is sent as an empty string.
        App.set(" watermark.visible ", null);
        // A bare "button.2" gets ".visible" appended. RulesTest shows that a key already ending in
        // ".visible" is sent unchanged.
        App.visible("button.2", false);
        App.accent(" #FF00FF00 ");
        // Index 2 is zero-based and becomes button 3. RulesTest shows that index 3 throws.
        App.setButtonVisibleAt(2, true);
        // The current button is queried from the host, which answers 1, so button.1 is hidden.
        App.hideCurrentButton();
        assertCommands("app.set [watermark.visible, ]", "app.set [button.2.visible, false]",
                "app.set [theme.accent, #FF00FF00]", "app.set [button.3.visible, true]",
                "app.set [button.1.visible, false]");
    }

    @Test
    public void buttonStateFollowsVisibility() {
        // This hides button 2. The host counts buttons 1 to 3 whose visible setting is not
        // "false", giving 2 of 3.
        App.setButtonVisibleAt(1, false);
        assertEquals(2, App.activeButtonCount());
        assertTrue(App.isButtonActiveAt(0));
        assertFalse(App.isButtonActiveAt(1));
    }

    @Test
    public void targetAppSelectionAndVpnSwitch() {
        App.selectApplication(" com.example.game ");
        assertEquals("com.example.game", App.selectedPackage());
        // The host answers the name query with the package itself, so both reads match.
        assertEquals("com.example.game", App.selectedApplicationName());
        App.clearApplicationSelection();
        // Clearing sends "app.select" with an empty string, which leaves the selection empty.
        assertEquals("", App.selectedPackage());
        App.stopVpn();
        assertCommands("app.select [com.example.game]", "app.select []", "app.stopVpn []");
    }

    @Test
    public void buttonLookCommandsCarryTheNumber() {
        Button.of(3).color("#FF000000").iconColor("#FFFFFFFF").icon("bolt").shape("circle")
                .progress(150).animateProgress(-5, -1).clearProgress().reset();
        assertCommands("button.color [3, #FF000000]", "button.iconColor [3, #FFFFFFFF]",
                "button.icon [3, bolt]", "button.shape [3, circle]", "button.progress [3, 100]",
                "button.progressAnimate [3, 0, 0]", "button.progress [3, 0]", "button.reset [3]");
    }

    @Test
    public void quickImpairmentsAreClamped() {
        // Delay is floored at 0, and 200 passes unchanged. Drop is held in the range 0 to 100, so
        // 150 becomes 100 and -3 becomes 0.
        Client.delay(-5);
        Client.drop(150);
        Client.reset();
        Server.delay(200);
        Server.drop(-3);
        Server.reset();
        assertCommands("client.delay [0]", "client.drop [100]", "client.reset []",
                "server.delay [200]", "server.drop [0]", "server.reset []");
    }

    @Test
    public void trafficScripts() {
        Traffic.run("delay 50");
        // A null name sends "traffic.stop" with no arguments.
        Traffic.stop(null);
        Traffic.reset();
        assertCommands("traffic.run [delay 50]", "traffic.stop []", "traffic.reset []");
    }

    @Test
    public void packetQueues() {
        // The selector values are clamped: minSize -4 becomes 0, maxSize 70000 becomes 65535,
        // every(0) becomes 1 and limit 9999 becomes 4096.
        Traffic.hold(Direction.SERVER, "q_1", PacketSelector.any().minSize(-4).maxSize(70000)
                .ip("127.0.0.1").port(53).every(0).limit(9999));
        // A null selector sends the defaults: sizes 0 to 65535, no IP, port 0, every 1 and limit
        // 256.
        Traffic.hold(Direction.CLIENT, "q2", null);
        // A negative flush count is sent as 0.
        Traffic.flush(Direction.SERVER, "q_1", -5);
        Traffic.clear(Direction.SERVER, "q_1");
        assertCommands("traffic.hold [server, q_1, 0, 65535, 127.0.0.1, 53, 1, 4096]",
                "traffic.hold [client, q2, 0, 65535, , 0, 1, 256]",
                "traffic.flush [server, q_1, 0]", "traffic.clear [server, q_1]");
    }

    @Test
    public void rewriteRules() {
        // "é" takes two UTF-8 bytes, the same as "ab". RulesTest shows that replacing the one-byte
        // "a" with it throws.
        Traffic.replaceText(Direction.CLIENT, "ab", "\u00e9");
        // The replacement bytes -1 and 10 are sent as the hex "ff0a".
        Traffic.rule(Direction.SERVER, Traffic.Action.REPLACE, null, "127.0.0.1", 1, 2, 17, 10, -1,
                new byte[] {-1, 10});
        // The domain is trimmed and lowercased to "example.com". The byte 1 given for this DROP
        // rule appears nowhere in the command, just as RulesTest shows for a PASS rule.
        Traffic.rule(Direction.CLIENT, Traffic.Action.DROP, PacketSelector.any().domain(" Example.COM ")
                .port(443).every(3), new byte[] {1});
        Traffic.clearRules();
        assertCommands("traffic.replaceText [client, ab, \u00e9]",
                "traffic.rule [server, replace, , 127.0.0.1, 1, 2, 17, 10, -1, ff0a]",
                "traffic.rule [client, drop, , , 443, 0, 0, 0, 65535, example.com, , 3]",
                "traffic.clearRules []");
    }

    @Test
    public void interceptionDecidesEachPacket() throws Exception {
        Traffic.intercept(Direction.CLIENT, null, packet -> packet.payload().length == 0 ? null
                : PacketDecision.replacePayload(new byte[] {packet.payload()[0]}));
        // Payload offset 2 makes the payload {7, 8}, so the interceptor replaces it with its first
        // byte, 7.
        PacketData packet = new PacketData(Direction.CLIENT, "127.0.0.1", "127.0.0.2", null, 1, 2, 6, 2,
                new byte[] {0, 0, 7, 8});
        assertArrayEquals(new byte[] {7}, PluginRuntimeBridge.dispatchPacket(packet).replacement());
        // Null bytes give an empty payload, so the lambda returns null, which the bridge turns
        // into PASS.
        PacketData empty = new PacketData(Direction.CLIENT, "", "", "", 1, 2, 6, 0, null);
        assertEquals(PacketDecision.Kind.PASS, PluginRuntimeBridge.dispatchPacket(empty).kind);
        Traffic.clearInterceptor();
        // With no interceptor registered, the same packet now gets PASS.
        assertEquals(PacketDecision.Kind.PASS, PluginRuntimeBridge.dispatchPacket(packet).kind);
        assertCommands("traffic.interceptor [client, 0, 65535, , 0, 1, ]", "traffic.clearInterceptor []");
    }

    @Test
    public void toastsAndSounds() {
        // A toast without a duration is sent with 2000 ms, and a null spec is sent as empty text
        // with 2000 ms.
        Ui.toast("hi");
        ToastSpec spec = new ToastSpec("long");
        spec.durationMs = 5000L;
        Ui.toast(spec);
        Ui.toast((ToastSpec) null);
        // The sound name is trimmed and the volume defaults to 100. The 150 given for "alarm" is
        // capped at 100.
        Ui.sound(" beep ");
        Ui.sound("alarm", 150);
        Ui.stopSound();
        assertCommands("toast [hi, 2000]", "toast [long, 5000]", "toast [, 2000]", "ui.sound [beep, 100]",
                "ui.sound [alarm, 100]", "ui.soundStop []");
    }

    @Test
    public void notifications() {
        // A null title is sent as an empty string.
        PluginServices.notifications().show(4, null, "text");
        PluginServices.notifications().cancel(4);
        assertCommands("ui.notification [4, , text]", "ui.notification.cancel [4]");
    }

    @Test
    public void keyValueStorage() {
        PluginStorage storage = PluginServices.storage();
        storage.put("a", "1");
        storage.put("b.c", "2");
        assertEquals("1", storage.get("a"));
        assertTrue(storage.contains("b.c"));
        // Keys come back from the host as one newline-joined string, split here in insertion
        // order. After clear, the empty answer gives an array of length 0.
        assertArrayEquals(new String[] {"a", "b.c"}, storage.keys());
        storage.remove("a");
        assertFalse(storage.contains("a"));
        assertEquals("none", storage.get("a", "none"));
        storage.clear();
        assertEquals(0, storage.keys().length);
    }

    @Test
    public void pluginFilesTravelAsHex() throws Exception {
        PluginFiles files = PluginServices.files();
        // Bytes such as 0 and -1 travel as hex and come back unchanged. The check against the
        // temporary folder shows the host wrote them under its root.
        byte[] data = {0, -1, 65, 127};
        files.write("dir/a.bin", data);
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(folder.getRoot().toPath().resolve("dir/a.bin")));
        assertArrayEquals(data, files.read("dir/a.bin"));
        assertArrayEquals(new String[] {"a.bin"}, files.list("dir"));
        // A null directory lists the root of the plugin folder.
        assertArrayEquals(new String[] {"dir"}, files.list(null));
        assertArrayEquals(data, files.readUri("content://dir/a.bin"));
        files.delete("dir/a.bin");
        assertEquals(0, files.list("dir").length);
    }

    @Test
    public void screensOpenAndClose() {
        List<String> seen = new ArrayList<>();
        PluginScreen screen = new PluginScreen() {
            @Override public Object create(Object context, PluginScreenHost screenHost) {
                seen.add("create");
                return screenHost;
            }
            @Override public void onDestroy() { seen.add("destroy"); }
        };
        PluginActivity activity = PluginServices.activity();
        // The host takes the pending screen and title while handling "activity.open", so both read
        // as already consumed straight afterwards.
        activity.open(screen, "Settings");
        assertNull(PluginRuntimeBridge.takePendingScreen());
        assertEquals("", PluginRuntimeBridge.pendingScreenTitle());
        activity.close();
        // A second close still sends the command, but onDestroy runs only once because no screen
        // is open anymore.
        activity.close();
        assertEquals("[create, destroy]", seen.toString());
        assertCommands("activity.open []", "activity.close []", "activity.close []");
    }

    @Test
    public void fileChoiceAnswersOnce() {
        List<String> results = new ArrayList<>();
        // The chosen URI serves only the next picker. The host clears it after use, so the
        // following directory picker is answered as cancelled.
        host.chooseFile("content://doc.txt");
        // The MIME types are trimmed, the blank one is dropped, and the rest are joined with
        // commas.
        PluginServices.activity().openDocument(new String[] {"text/plain", " ", " image/*"},
                (uri, cancelled, error) -> results.add(uri + " " + cancelled + " " + error));
        PluginServices.activity().openDirectory((uri, cancelled, error) -> results.add(uri + " " + cancelled));
        // No callback is waiting anymore, so this late result is ignored.
        PluginRuntimeBridge.deliverFileResult("content://late", false, null);
        // The document answer has error "". The directory answer has URI "" and cancelled set to
        // true.
        assertEquals("[content://doc.txt false , " + " true]", results.toString());
        assertCommands("activity.openDocument [text/plain,image/*]", "activity.openDirectory []");
    }

    @Test
    public void hostFacts() {
        // The name is trimmed before the host checks it against the "root" feature given in
        // HostTestBase.
        assertTrue(PluginServices.hasFeature(" root "));
        assertFalse(PluginServices.hasFeature("nfc"));
        assertEquals("1", PluginServices.apiVersion());
        assertEquals("session-1", PluginServices.sessionId());
        assertEquals("plugin-1", PluginServices.pluginId());
        // A context built with null services still answers through the installed host.
        PluginContext.PluginServicesFacade services = new PluginContext("plugin-1", "session-1", 1, null).services();
        assertTrue(services.hasFeature("root"));
        assertEquals("1", services.apiVersion());
    }

    @Test
    public void rootCommandResult() {
        // Stdout and stderr are captured separately, and the shell's exit status 3 becomes
        // exitCode.
        RootResult result = Root.exec("echo out; echo err >&2; exit 3");
        assertEquals(3, result.exitCode);
        assertEquals("out\n", result.stdout);
        assertEquals("err\n", result.stderr);
        // A 1 ms timeout kills the five-second sleep, so the exit code is not 0.
        assertNotEquals(0, Root.exec("sleep 5", 1).exitCode);
    }

    @Test
    public void pluginVpnRunsTheEngine() {
        List<String> seen = new ArrayList<>();
        host.setVpnEngine(new PluginVpnEngine() {
            @Override public void onVpnStart(PluginVpnSession session) throws Exception {
                // The MTU of 1400 reaches the session as the first field of the start spec. The
                // engine reads the queued packet and writes it straight back.
                byte[] buffer = new byte[session.mtu()];
                session.writePacket(buffer, session.readPacket(buffer));
                seen.add("start " + session.mtu());
            }
            @Override public void onVpnStop() { seen.add("stop"); }
        });
        host.queueTunPacket("packet".getBytes(StandardCharsets.UTF_8));
        assertTrue(PluginVpn.isAvailable());
        PluginVpn.start(new PluginVpnConfig().mtu(1400));
        // onVpnStart returned without throwing, so the state stays RUNNING.
        assertEquals(PluginVpnState.RUNNING, PluginVpn.state());
        assertEquals("packet", new String(host.tunWritten().get(0), StandardCharsets.UTF_8));
        PluginVpn.stop();
        assertEquals(PluginVpnState.IDLE, PluginVpn.state());
        // A clean stop leaves the state IDLE and the error empty.
        assertEquals("", PluginVpn.lastError());
        assertEquals("[start 1400, stop]", seen.toString());
    }
}
