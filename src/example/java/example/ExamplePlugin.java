/*
 * Runs one plugin lifecycle against a StandInHost: main installs the host in PluginRuntimeBridge,
 * loads the plugin, starts button 1, sends one client packet through the bridge, prints the
 * decision, then stops, unloads and clears the host. Starting the button counts its starts in
 * plugin storage, adds a client delay, sets an interceptor that swaps a "ping" payload for "pong",
 * colours the button and shows a toast. Stopping undoes the interceptor, the delay and the button
 * look.
 */
package example;

import com.drarevia.clumsy.plugin.api.Button;
import com.drarevia.clumsy.plugin.api.Client;
import com.drarevia.clumsy.plugin.api.ClumsyPlugin;
import com.drarevia.clumsy.plugin.api.Direction;
import com.drarevia.clumsy.plugin.api.PacketData;
import com.drarevia.clumsy.plugin.api.PacketDecision;
import com.drarevia.clumsy.plugin.api.PacketSelector;
import com.drarevia.clumsy.plugin.api.PluginContext;
import com.drarevia.clumsy.plugin.api.PluginRuntimeBridge;
import com.drarevia.clumsy.plugin.api.PluginStorage;
import com.drarevia.clumsy.plugin.api.Traffic;
import com.drarevia.clumsy.plugin.api.Ui;
import com.drarevia.clumsy.plugin.api.UnloadReason;
import standin.StandInHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A plugin that lags the client and answers "ping" with "pong", run through the stand-in host. */
public final class ExamplePlugin implements ClumsyPlugin {
    /**
     * Set in onLoad, and used by onButtonStart, so onLoad must run before any button callback.
     */
    private PluginStorage storage;

    @Override
    public void onLoad(PluginContext context) {
        storage = context.services().storage();
    }

    @Override
    public void onButtonStart(int button) {
        // A missing key yields the "0" fallback, so the first start stores "1" and the second
        // stores "2". A stored value that is not an integer makes parseInt throw.
        int starts = Integer.parseInt(storage.get("starts", "0")) + 1;
        storage.put("starts", Integer.toString(starts));
        Client.delay(150);
        // Any payload that is not exactly the UTF-8 text "ping", including an empty one, gets
        // PASS.
        Traffic.intercept(Direction.CLIENT, PacketSelector.any().port(443), packet ->
                "ping".equals(new String(packet.payload(), StandardCharsets.UTF_8))
                        ? PacketDecision.replacePayload("pong".getBytes(StandardCharsets.UTF_8))
                        : PacketDecision.pass());
        Button.of(button).color("#FFFF5722");
        Ui.toast("Lag on, start " + starts);
    }

    @Override
    public void onButtonStop(int button) {
        // Once the interceptor is cleared, later dispatched packets get PASS. The delay and the
        // button look are then reset.
        Traffic.clearInterceptor();
        Client.reset();
        Button.of(button).reset();
    }

    /** The host app's part: install the host, run the lifecycle, hand on one packet. */
    public static void main(String[] args) throws Exception {
        StandInHost host = new StandInHost("example", "session-1", 1,
                Files.createTempDirectory("plugin-files").toFile());
        // Must come before any plugin call, because without an installed host the API throws
        // IllegalStateException.
        PluginRuntimeBridge.install(host);
        ExamplePlugin plugin = new ExamplePlugin();
        // Services go through the installed host, so onLoad can still get storage even though the
        // last argument is null.
        plugin.onLoad(new PluginContext("example", "session-1", 1, null));
        plugin.onClumsyStarted();
        plugin.onOverlayStarted();
        plugin.onButtonStart(1);
        // Payload offset 0 makes the whole "ping" array the payload, so the interceptor sees
        // "ping".
        PacketData packet = new PacketData(Direction.CLIENT, "127.0.0.1", "127.0.0.2", "", 40000, 443,
                6, 0, "ping".getBytes(StandardCharsets.UTF_8));
        PacketDecision decision = PluginRuntimeBridge.dispatchPacket(packet);
        // This packet is replaced, so replacement() holds the "pong" bytes. A DROP decision
        // carries null instead.
        System.out.println("decision: " + decision.kind + " "
                + new String(decision.replacement(), StandardCharsets.UTF_8));
        plugin.onButtonStop(1);
        plugin.onUnload(UnloadReason.MANUAL_STOP);
        // From here on, dispatched packets get PASS and other API calls throw
        // IllegalStateException.
        PluginRuntimeBridge.clear(host);
    }
}
