/*
 * Exercises ConnectionActivity end to end, with Robolectric shadows playing the Bluetooth peers.
 * The flows covered are tabs that store mode and role, a BLE GATT server that advertises and
 * answers a POS client, and a BLE client that scans and connects. Classic SPP is tested as both
 * client and server, along with disconnects and the licence gate. setUp fixes the scale's weight,
 * and every expected packet is built from the manager's active protocol and current state rather
 * than hard-coded. Each open() builds a fresh activity over the same BluetoothDeviceManager
 * singleton and SettingsRepository, which is how stored modes carry across reopenings. The helpers
 * at the end play the remote side.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    /**
     * The app's default service and characteristic UUIDs, so a peer built from them is the one the
     * client looks for.
     */
    static final UUID SERVICE = UUID.fromString(SettingsRepository.DEFAULT_BLE_SERVICE_UUID);
    static final UUID CHAR = UUID.fromString(SettingsRepository.DEFAULT_BLE_CHAR_UUID);
    /**
     * The standard Client Characteristic Configuration descriptor; the client writes
     * ENABLE_NOTIFICATION_VALUE to it after connecting.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private BluetoothAdapter adapter;
    private BluetoothDeviceManager manager;
    private SettingsRepository settings;
    /**
     * Replaced on every open(); all view lookups go through the latest instance.
     */
    private ConnectionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Permissions are granted up front, so only the licence decides whether gated actions run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        manager = BluetoothDeviceManager.getInstance(TestSupport.context());
        settings = manager.getSettingsRepository();
        // Fixes the scale's weight at 12.5 so the packet the app sends is deterministic.
        manager.getFenveLor().setDirectWeight(12.5);
    }

    @Test
    public void screenShowsCapabilitiesAndTabsSwitchPanelsAndStoreModeAndRole() {
        PackageManager pm = TestSupport.context().getPackageManager();
        // The features are set before open(), because the capability lines are filled in when the
        // screen is created.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        open();
        assertEquals("Bluetooth: ON", text(R.id.tvCapBt));
        assertEquals("BLE: Supported", text(R.id.tvCapBle));
        assertEquals("BLE Peripheral: Supported", text(R.id.tvCapPeripheral));
        assertEquals("Classic Bluetooth: Supported", text(R.id.tvCapClassic));
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));
        // A fresh screen starts in BLE server role: the server panel is visible and the scan
        // controls are not.
        assertTrue(shown(R.id.panelBleServer) && !shown(R.id.layoutScanControls));

        click(R.id.tabRoleClient);
        assertEquals("CLIENT", settings.getDeviceRole());
        assertTrue(!shown(R.id.panelBleServer) && shown(R.id.btnScan));
        assertEquals("Discovered BLE Devices", text(R.id.tvDeviceListHeader));

        click(R.id.tabSpp);
        assertEquals("SPP", settings.getConnectionMode());
        // SPP hides the role selector and the BLE scan button, and lists bonded devices instead.
        assertTrue(shown(R.id.panelClassicSppControls) && !shown(R.id.layoutRoleSelector) && !shown(R.id.btnScan));
        assertEquals("Paired Classic Devices", text(R.id.tvDeviceListHeader));

        click(R.id.tabBle);
        // Returning to BLE and then picking server stores both values again and restores the
        // server panel.
        click(R.id.tabRoleServer);
        assertEquals("BLE", settings.getConnectionMode());
        assertEquals("SERVER", settings.getDeviceRole());
        assertTrue(shown(R.id.panelBleServer) && !shown(R.id.panelClassicSppControls));
    }

    @Test
    public void bleServerAdvertisesAcceptsPosClientAnswersGetAndStops() {
        // Without an active licence the advertising button would only show the feature dialog, as
        // the last test shows.
        TestSupport.seedActiveLicense();
        open();
        click(R.id.btnToggleAdvertising);
        assertEquals("SERVER: ADVERTISING...", text(R.id.tvServerStatusBadge));
        assertEquals("FenveLor", text(R.id.tvServerAdvName));
        // Advertising renames the adapter to the shown name and puts the configured service UUID
        // in the advertisement.
        assertEquals("FenveLor", adapter.getName());
        assertTrue(shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids()
                .contains(new ParcelUuid(SERVICE)));

        // A name preset renames the adapter while advertising carries on, and the default preset
        // restores the first name.
        click(R.id.btnNamePresetVtws);
        assertEquals("VTWS100-LE", adapter.getName());
        assertEquals("VTWS100-LE", text(R.id.tvServerAdvName));
        assertEquals("SERVER: ADVERTISING...", text(R.id.tvServerStatusBadge));
        click(R.id.btnNamePresetDefault);
        assertEquals("FenveLor", adapter.getName());

        // The server is read from the manager's private field, and the fake stack is installed
        // before any client connects so later notifications are captured.
        BluetoothGattServer server = gattServer();
        List<byte[]> notified = playGattStack(server);
        BluetoothDevice pos = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(server).notifyConnection(pos);
        idle();
        assertEquals("SERVER: POS CONNECTED", text(R.id.tvServerStatusBadge));
        assertEquals("Connected POS Clients: 1", text(R.id.tvServerClients));
        assertEquals("Status: CONNECTED", text(R.id.tvActiveDeviceStatus));

        BluetoothGattCharacteristic ch = server.getService(SERVICE).getCharacteristic(CHAR);
        // A POS write of GET to the characteristic is a request, answered with exactly one
        // notification carrying the current packet.
        shadowOf(server).notifyOnCharacteristicWriteRequest(pos, 1, ch, false, true, 0, "GET".getBytes());
        idle();
        assertEquals(1, notified.size());
        assertArrayEquals(expectedPacket(), notified.get(0));

        click(R.id.btnStopAdvertising);
        assertEquals("SERVER: STOPPED", text(R.id.tvServerStatusBadge));
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));
        // Stopping closes the GATT server and returns the shared status to DISCONNECTED.
        assertTrue(shadowOf(server).isClosed());
    }

    @Test
    public void advertisingButtonRelabelledStopStopsTheServer() {
        TestSupport.seedActiveLicense();
        open();
        click(R.id.btnToggleAdvertising);
        // While advertising, the same button is relabelled, and a second press stops both
        // advertising and the server.
        assertEquals("STOP ADVERTISING", text(R.id.btnToggleAdvertising));
        click(R.id.btnToggleAdvertising);
        assertEquals("SERVER: STOPPED", text(R.id.tvServerStatusBadge));
        assertEquals("START BLE ADVERTISING", text(R.id.btnToggleAdvertising));
        assertFalse(manager.getBleAdvertiserManager().isAdvertising());
    }

    @Test
    public void screenReopensOnStoredSppAndClientModesAndEachScanRunsItsOwnPeriod() {
        TestSupport.seedActiveLicense();
        // A bonded device gives the SPP list one row.
        BluetoothDevice spp = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(spp).setName("SPP-Scale");
        shadowOf(adapter).setBondedDevices(Collections.singleton(spp));
        open();
        click(R.id.tabSpp);
        // Reopening builds a new activity, which must restore SPP from settings rather than from
        // the old screen.
        open();
        assertTrue(shown(R.id.panelClassicSppControls) && !shown(R.id.btnScan));
        assertEquals("SPP-Scale", ((TextView) row(0).findViewById(R.id.tvDeviceName)).getText().toString());

        click(R.id.tabBle);
        click(R.id.tabRoleClient);
        // Likewise, the BLE client role survives a reopen.
        open();
        assertTrue(!shown(R.id.panelBleServer) && shown(R.id.btnScan) && shown(R.id.rvDevices));
        assertEquals("Discovered BLE Devices", text(R.id.tvDeviceListHeader));

        // The scan starts at 0 s, the second press stops it at 4 s and the third restarts it at
        // once. It is still running at 11 s and stopped at 14 s, so the period is over 7 s and at
        // most 10 s from the restart. A timer left from the first start would have fired by 10 s
        // and ended the new scan early.
        click(R.id.btnScan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(R.id.btnScan);
        click(R.id.btnScan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("STOP", text(R.id.btnScan));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("SCAN", text(R.id.btnScan));
    }

    @Test
    public void bleClientListsScanResultConnectsSendsAndReportsMissingService() {
        TestSupport.seedActiveLicense();
        open();
        click(R.id.tabRoleClient);
        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(scale).setName("Scale-LE");
        // A scan result with no scan record still lists the device, with the name set on the
        // shadow and RSSI -60.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(scale, null, -60, 0));
        click(R.id.btnScan);
        View row = row(0);
        assertEquals("Scale-LE", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("RSSI: -60 dBm", ((TextView) row.findViewById(R.id.tvDeviceRssi)).getText().toString());

        row.findViewById(R.id.btnConnectItem).performClick();
        // peerWith answers the GATT connection that the connect press opened; the app then
        // discovers the service and enables notifications through the characteristic's descriptor.
        BluetoothGatt gatt = peerWith(scale, SERVICE);
        assertEquals("Status: CONNECTED", text(R.id.tvActiveDeviceStatus));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        boolean[] sent = new boolean[1];
        // The callback has already run with ok true when sendCurrentWeight returns, and the packet
        // is the last value written to the peer.
        manager.sendCurrentWeight((ok, error) -> sent[0] = ok);
        assertTrue(sent[0]);
        assertArrayEquals(expectedPacket(), shadowOf(gatt).getLatestWrittenBytes());

        List<String> messages = listen();
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        manager.connect(other.getAddress());
        // A second device offering only a different service is refused: the client reports the
        // missing service and drops back to DISCONNECTED.
        peerWith(other, UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"));
        assertEquals("ERROR: Required GATT Service UUID not found on device.", messages.get(messages.size() - 1));
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));
    }

    @Test
    public void classicSppListsPairedConnectsSendsAndAnswersRequest() throws Exception {
        TestSupport.seedActiveLicense();
        BluetoothDevice spp = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(spp).setName("SPP-Scale");
        shadowOf(adapter).setBondedDevices(Collections.singleton(spp));
        open();
        click(R.id.tabSpp);
        View row = row(0);
        assertEquals("SPP-Scale", ((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString());

        row.findViewById(R.id.btnConnectItem).performClick();
        // The test relies on the shadow device handing back the socket the app connected with,
        // whatever UUID is asked for, so it can read the app's output and feed its input.
        ShadowBluetoothSocket socket = shadowOf(spp.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // The connection is made off the main thread, so the test polls up to 200 times 10 ms and
        // then runs the main looper for the UI update.
        for (int i = 0; i < 200 && !manager.isConnected(); i++) Thread.sleep(10);
        idle();
        assertEquals("Status: CONNECTED", text(R.id.tvActiveDeviceStatus));

        // A null callback is accepted, and the packet goes straight into the socket's output.
        manager.sendCurrentWeight(null);
        assertArrayEquals(expectedPacket(), readAvailable(socket.getOutputStreamSink()));

        posRequestsAndReadsThePacket(socket);

        // Starting the SPP server stores SPP mode and the SERVER role.
        click(R.id.btnStartSppServer);
        assertEquals("SPP", settings.getConnectionMode());
        assertEquals("SERVER", settings.getDeviceRole());
        // Closing the feeder ends the stream the app reads from, so its reading side does not keep
        // waiting after the test.
        socket.getInputStreamFeeder().close();
    }

    @Test
    public void disconnectDuringAPendingSppConnectReportsNoError() throws Exception {
        TestSupport.seedActiveLicense();
        BluetoothDevice spp = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(adapter).setBondedDevices(Collections.singleton(spp));
        // blockConnect keeps the app's connect attempt hanging, so the link stays CONNECTING until
        // it is disconnected.
        shadowOf(spp.createRfcommSocketToServiceRecord(UUID.randomUUID())).blockConnect();
        open();
        click(R.id.tabSpp);
        List<String> messages = listen();
        row(0).findViewById(R.id.btnConnectItem).performClick();
        idle();
        assertEquals("Status: CONNECTING", text(R.id.tvActiveDeviceStatus));
        // The pending attempt's thread is fetched by reflection so the test can wait for it to
        // finish after disconnecting.
        Thread attempt = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "activeTransport"), "connectThread");
        click(R.id.btnDisconnectActive);
        attempt.join(2000);
        idle();
        // The interrupted connect ends quietly: the last state reported is DISCONNECTED with the
        // plain message Disconnected, not an error.
        assertEquals("DISCONNECTED: Disconnected", messages.get(messages.size() - 1));
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));
    }

    @Test
    public void sppServerButtonListensAnswersAPosTerminalAndDisconnectClosesBoth() throws Exception {
        TestSupport.seedActiveLicense();
        open();
        click(R.id.tabSpp);
        List<String> messages = listen();
        // With Bluetooth off, starting the server only reports the disabled-adapter error.
        shadowOf(adapter).setEnabled(false);
        click(R.id.btnStartSppServer);
        assertEquals("ERROR: Bluetooth is disabled. Please enable Bluetooth.", messages.get(messages.size() - 1));

        shadowOf(adapter).setEnabled(true);
        click(R.id.btnStartSppServer);
        Object transport = ReflectionHelpers.getField(manager, "activeTransport");
        // The listening socket lives in the transport's accept thread; deviceConnected makes it
        // accept a POS named POS-1.
        BluetoothServerSocket listening = ReflectionHelpers.getField(ReflectionHelpers.getField(transport, "acceptThread"), "mmServerSocket");
        BluetoothDevice pos = adapter.getRemoteDevice("00:11:22:33:44:99");
        shadowOf(pos).setName("POS-1");
        BluetoothSocket accepted = shadowOf(listening).deviceConnected(pos);
        for (int i = 0; i < 200 && !manager.isConnected(); i++) Thread.sleep(10);
        idle();
        assertEquals("Status: CONNECTED", text(R.id.tvActiveDeviceStatus));
        // The connected message carries the accepted device's name.
        assertEquals("CONNECTED: Connected: POS-1", messages.get(messages.size() - 1));

        ShadowBluetoothSocket socket = shadowOf(accepted);
        posRequestsAndReadsThePacket(socket);

        click(R.id.btnDisconnectActive);
        assertFalse(accepted.isConnected());
        // Disconnect closed both the accepted link and the listening socket: accept now fails with
        // Socket closed.
        IOException closed = assertThrows(IOException.class, () -> listening.accept(1));
        assertEquals("Socket closed", closed.getMessage());
    }

    @Test
    public void disconnectStopsServerClientLinkAndContinuousSending() {
        TestSupport.seedActiveLicense();
        // In CONTINUOUS mode, sending starts once a client connects.
        settings.setTransmissionMode("CONTINUOUS");
        open();
        click(R.id.btnToggleAdvertising);
        BluetoothGattServer server = gattServer();
        shadowOf(server).notifyConnection(adapter.getRemoteDevice("11:22:33:44:55:66"));
        idle();
        assertTrue(manager.isContinuousRunning());
        assertTrue(shown(R.id.btnDisconnectActive));
        // One disconnect press stops continuous sending, closes the server, stops advertising and
        // resets both status lines.
        click(R.id.btnDisconnectActive);
        assertFalse(manager.isContinuousRunning());
        assertTrue(shadowOf(server).isClosed());
        assertFalse(manager.getBleAdvertiserManager().isAdvertising());
        assertEquals("SERVER: STOPPED", text(R.id.tvServerStatusBadge));
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));

        click(R.id.tabRoleClient);
        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        // No peer answers, so the client link stays CONNECTING; disconnect must still close its
        // pending GATT and hide the disconnect button.
        manager.connect(scale.getAddress());
        idle();
        assertEquals("Status: CONNECTING", text(R.id.tvActiveDeviceStatus));
        click(R.id.btnDisconnectActive);
        assertTrue(shadowOf(shadowOf(scale).getBluetoothGatts().get(0)).isClosed());
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));
        assertFalse(shown(R.id.btnDisconnectActive));
    }

    @Test
    public void withoutLicenceEachGatedActionShowsFeatureNotAvailableAndDoesNothing() {
        // No licence is seeded here. Five gated actions are tried: advertising, BLE scan, classic
        // scan, connecting to the bonded device and starting the SPP server. Each one shows one
        // dialog and changes nothing.
        BluetoothDevice spp = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(adapter).setBondedDevices(Collections.singleton(spp));
        open();
        click(R.id.btnToggleAdvertising);
        assertFalse(manager.getBleGattServerManager().isRunning());
        click(R.id.tabRoleClient);
        click(R.id.btnScan);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        click(R.id.tabSpp);
        click(R.id.btnScanClassicDevices);
        // The bonded device is listed even though the classic scan was refused.
        row(0).findViewById(R.id.btnConnectItem).performClick();
        assertTrue(shadowOf(spp).getBluetoothGatts().isEmpty());
        assertEquals("Status: DISCONNECTED", text(R.id.tvActiveDeviceStatus));
        click(R.id.btnStartSppServer);
        // The role stays CLIENT, set by the tab earlier, because the refused server start stored
        // nothing.
        assertEquals("CLIENT", settings.getDeviceRole());

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Exactly five dialogs appear, one per action, and all are titled FEATURE NOT AVAILABLE.
        assertEquals(5, dialogs.size());
        for (Dialog dialog : dialogs) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("FEATURE NOT AVAILABLE", title.getText().toString());
        }
    }

    // --- the app's screen and the peers the shadows play ---

    private void open() {
        // setup() runs create, start and resume, so the activity is live before any click.
        activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper work the click posted before the caller checks the screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View row(int position) {
        // The list must be measured and laid out at a fixed size before
        // findViewHolderForAdapterPosition can return a row.
        RecyclerView list = activity.findViewById(R.id.rvDevices);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private byte[] expectedPacket() {
        // Built with includeNet false from whatever protocol and state the manager holds at the
        // moment of the call.
        return manager.getActiveProtocol().buildPacket(manager.getFenveLor().getCurrentState(), false).getRawBytes();
    }

    private BluetoothGattServer gattServer() {
        // Read by reflection, since the manager keeps the server in a private field.
        return ReflectionHelpers.getField(manager.getBleGattServerManager(), "gattServer");
    }

    /**
     * Robolectric opens the GATT server without registering it with a stack, so every notification
     * fails. This plays the registered stack and records what the app hands it to notify.
     */
    private static List<byte[]> playGattStack(BluetoothGattServer server) {
        List<byte[]> notified = new ArrayList<>();
        Class<?> stack = ReflectionHelpers.loadClass(BluetoothGattServer.class.getClassLoader(), "android.bluetooth.IBluetoothGatt");
        Object proxy = Proxy.newProxyInstance(stack.getClassLoader(), new Class<?>[]{stack}, (p, method, args) -> {
            // Argument 4 of sendNotification holds the value bytes. Int calls answer 0 and boolean
            // calls answer true, so every stack call reports success.
            if (method.getName().equals("sendNotification")) notified.add((byte[]) args[4]);
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? true : null;
        });
        ReflectionHelpers.setField(server, "mService", proxy);
        // Gives the server interface id 1 alongside the proxy stack.
        ReflectionHelpers.setField(server, "mServerIf", 1);
        return notified;
    }

    /** The peer accepts the link and offers one service holding the scale characteristic. */
    private static BluetoothGatt peerWith(BluetoothDevice device, UUID serviceUuid) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD, 0));
        service.addCharacteristic(ch);
        // Takes the first GATT the device has, which is the one the app's connect opened.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection lets the app discover the service added above.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        return gatt;
    }

    private List<String> listen() {
        List<String> messages = new ArrayList<>();
        manager.addListener(new BluetoothDeviceManager.DeviceManagerListener() {
            @Override
            public void onConnectionStateChanged(com.fenvelor.bluetooth.TransportState state, String message, String name) {
                // Each state change is kept as state: message, the form the tests compare against
                // the last entry.
                messages.add(state + ": " + message);
            }

            @Override
            public void onPacketTransmitted(com.fenvelor.protocol.WeightPacket packet, boolean success) {
            }

            @Override
            public void onIncomingCommandReceived(String command) {
            }
        });
        return messages;
    }

    /** The POS writes GET into the link and reads the scale's answer from it. */
    private void posRequestsAndReadsThePacket(ShadowBluetoothSocket socket) throws Exception {
        // Bytes written to the feeder are what the app reads from the socket.
        socket.getInputStreamFeeder().write("GET\r\n".getBytes());
        // The answer is produced off the main thread, so the test waits up to 2 s, idling the main
        // looper on each pass.
        for (int i = 0; i < 200 && socket.getOutputStreamSink().available() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertArrayEquals(expectedPacket(), readAvailable(socket.getOutputStreamSink()));
    }

    private static byte[] readAvailable(InputStream in) throws Exception {
        // Reads exactly the bytes available now, and the assert checks that a single read got them
        // all.
        byte[] bytes = new byte[in.available()];
        assertEquals(bytes.length, in.read(bytes));
        return bytes;
    }
}
