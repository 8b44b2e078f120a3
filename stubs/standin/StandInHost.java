/*
 * Stand-in for the Android host app that loads plugins. It is not that app: there is no network,
 * screen, package manager or TUN device here. It installs as the PluginRuntimeBridge.Host and does
 * the host's side of each job from its own state, printing every command it is sent.
 */
package standin;

import com.drarevia.clumsy.plugin.api.PluginFiles;
import com.drarevia.clumsy.plugin.api.PluginRuntimeBridge;
import com.drarevia.clumsy.plugin.api.PluginScreen;
import com.drarevia.clumsy.plugin.api.PluginScreenHost;
import com.drarevia.clumsy.plugin.api.PluginVpnEngine;
import com.drarevia.clumsy.plugin.api.PluginVpnSession;
import com.drarevia.clumsy.plugin.api.PluginVpnState;
import com.drarevia.clumsy.plugin.api.RootResult;
import com.drarevia.clumsy.plugin.api.ToastSpec;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class StandInHost implements PluginRuntimeBridge.Host {
    public static final String API_VERSION = "1";

    private final String pluginId;
    private final String sessionId;
    private final int button;
    private final Path folder;
    private final Set<String> features;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> storage = new LinkedHashMap<>();
    private final LinkedBlockingQueue<byte[]> tunInbound = new LinkedBlockingQueue<>();
    private final List<byte[]> tunWritten = new CopyOnWriteArrayList<>();
    private volatile boolean sessionActive = true;
    private String selectedPackage = "";
    private PluginScreen openScreen;
    private String chosenUri;
    private PluginVpnEngine vpnEngine;
    private TunSession vpnSession;
    private volatile PluginVpnState vpnState = PluginVpnState.IDLE;
    private volatile String vpnError = "";

    /** Plugin files live under folder; features are those host.feature answers true for. */
    public StandInHost(String pluginId, String sessionId, int button, File folder, String... features) {
        this.pluginId = pluginId;
        this.sessionId = sessionId;
        this.button = button;
        this.folder = folder.toPath();
        this.features = new HashSet<>(Arrays.asList(features));
    }

    /** Every command and toast the plugin sent, in order, as "operation [arguments]". */
    public List<String> commands() { return commands; }

    public void endSession() { sessionActive = false; }

    /** The plugin's VPN engine, which the host app would take from the plugin. */
    public void setVpnEngine(PluginVpnEngine engine) { vpnEngine = engine; }

    /** The user's choice for the next picker; without one the picker is cancelled. */
    public void chooseFile(String uri) { chosenUri = uri; }

    /** A packet for the plugin VPN to read from the TUN device. */
    public void queueTunPacket(byte[] packet) { tunInbound.add(packet.clone()); }

    /** Packets the plugin VPN wrote to the TUN device. */
    public List<byte[]> tunWritten() { return tunWritten; }

    @Override
    public void command(String operation, String... arguments) {
        record(operation, arguments);
        switch (operation) {
            case "app.set": settings.put(arguments[0], arguments[1]); break;
            case "app.select": selectedPackage = arguments[0]; break;
            case "activity.open": openScreen(); break;
            case "activity.close": closeScreen(); break;
            case "activity.openDocument":
            case "activity.openDirectory":
                String uri = chosenUri;
                chosenUri = null;
                PluginRuntimeBridge.deliverFileResult(uri, uri == null, "");
                break;
            case "app.pluginVpn.start":
                startVpn(arguments.length == 0 ? 1500 : Integer.parseInt(arguments[0].split(";")[0]));
                break;
            case "app.pluginVpn.stop": stopVpn(); break;
            default: break; // traffic, client, server, button and ui: nothing to drive here
        }
    }

    @Override
    public String query(String operation, String... arguments) {
        switch (operation) {
            case "app.currentButton": return Integer.toString(button);
            case "app.activeButtonCount":
                int count = 0;
                for (int n = 1; n <= 3; n++) if (buttonActive(n)) count++;
                return Integer.toString(count);
            case "app.isButtonActive": return Boolean.toString(buttonActive(Integer.parseInt(arguments[0])));
            case "app.selectedPackage":
            case "app.selectedName": return selectedPackage; // no package manager to name it
            case "host.feature": return Boolean.toString(features.contains(arguments[0]));
            case "app.pluginVpn.available": return Boolean.toString(vpnEngine != null);
            case "app.pluginVpn.state": return vpnState.name();
            case "app.pluginVpn.error": return vpnError;
            default: throw new IllegalArgumentException("unknown query " + operation);
        }
    }

    @Override
    public String call(String operation, String... arguments) {
        try {
            switch (operation) {
                case "storage.get": return storage.getOrDefault(arguments[0], "");
                case "storage.put": storage.put(arguments[0], arguments[1]); return "";
                case "storage.contains": return Boolean.toString(storage.containsKey(arguments[0]));
                case "storage.remove": storage.remove(arguments[0]); return "";
                case "storage.clear": storage.clear(); return "";
                case "storage.keys": return String.join("\n", storage.keySet());
                case "file.read": return PluginFiles.encodeHex(Files.readAllBytes(folder.resolve(arguments[0])));
                case "file.write":
                    Path target = folder.resolve(arguments[0]);
                    Files.createDirectories(target.getParent());
                    Files.write(target, PluginFiles.decodeHex(arguments[1]));
                    return "";
                case "file.delete": Files.deleteIfExists(folder.resolve(arguments[0])); return "";
                case "file.list":
                    String[] names = folder.resolve(arguments[0]).toFile().list();
                    if (names == null) return "";
                    Arrays.sort(names);
                    return String.join("\n", names);
                case "file.readUri":
                    return PluginFiles.encodeHex(Files.readAllBytes(
                            folder.resolve(arguments[0].substring("content://".length()))));
                case "host.apiVersion": return API_VERSION;
                default: throw new IllegalArgumentException("unknown call " + operation);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void toast(ToastSpec spec) {
        record("toast", spec.text, Long.toString(spec.durationMs));
    }

    @Override
    public RootResult root(String command, long timeoutMs) {
        // No root here: the command runs as this user.
        try {
            File out = File.createTempFile("root", ".out");
            File err = File.createTempFile("root", ".err");
            try {
                Process process = new ProcessBuilder("sh", "-c", command)
                        .redirectOutput(out).redirectError(err).start();
                if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) process.destroyForcibly().waitFor();
                return new RootResult(process.exitValue(), read(out), read(err));
            } finally {
                out.delete();
                err.delete();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isSessionActive() { return sessionActive; }

    @Override
    public String sessionId() { return sessionId; }

    @Override
    public String pluginId() { return pluginId; }

    private void record(String operation, String... arguments) {
        String line = operation + " " + Arrays.toString(arguments);
        System.out.println("host: " + line);
        commands.add(line);
    }

    private boolean buttonActive(int number) {
        return number >= 1 && number <= 3 && !"false".equals(settings.get("button." + number + ".visible"));
    }

    private void openScreen() {
        PluginScreen screen = PluginRuntimeBridge.takePendingScreen();
        String title = PluginRuntimeBridge.takePendingScreenTitle();
        if (screen == null) return;
        closeScreen();
        openScreen = screen;
        System.out.println("host: screen \"" + title + "\" opened");
        try {
            // No Android context here.
            screen.create(null, new PluginScreenHost() {
                @Override public void close() { closeScreen(); }
                @Override public void toast(String message) { System.out.println("host: screen toast " + message); }
            });
        } catch (Exception e) {
            throw new IllegalStateException("screen failed", e);
        }
    }

    private void closeScreen() {
        if (openScreen == null) return;
        PluginScreen screen = openScreen;
        openScreen = null;
        screen.onDestroy();
    }

    private void startVpn(int mtu) {
        if (vpnEngine == null) {
            vpnState = PluginVpnState.FAILED;
            vpnError = "no plugin VPN engine";
            return;
        }
        vpnSession = new TunSession(mtu);
        vpnState = PluginVpnState.RUNNING;
        vpnError = "";
        try {
            vpnEngine.onVpnStart(vpnSession);
        } catch (Exception e) {
            vpnEngine.onVpnError(e);
            vpnSession.close();
            vpnState = PluginVpnState.FAILED;
            vpnError = e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    private void stopVpn() {
        if (vpnSession == null) return;
        try {
            vpnEngine.onVpnStop();
        } catch (Exception e) {
            vpnEngine.onVpnError(e);
        }
        vpnSession.close();
        vpnSession = null;
        vpnState = PluginVpnState.IDLE;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** In-memory TUN device: reads take queued packets, writes are kept. */
    private final class TunSession extends PluginVpnSession {
        private final int mtu;
        private volatile boolean open = true;

        TunSession(int mtu) { this.mtu = mtu; }

        @Override public int mtu() { return mtu; }

        @Override public boolean isOpen() { return open; }

        @Override
        public int readPacket(byte[] target) throws Exception {
            // Blocks like a TUN read until a packet comes; -1 once the session is closed.
            while (open) {
                byte[] packet = tunInbound.poll(50, TimeUnit.MILLISECONDS);
                if (packet != null) {
                    int length = Math.min(packet.length, target.length);
                    System.arraycopy(packet, 0, target, 0, length);
                    return length;
                }
            }
            return -1;
        }

        @Override
        public void writePacket(byte[] packet, int length) {
            tunWritten.add(Arrays.copyOf(packet, length));
        }

        @Override public void close() { open = false; }
    }
}
