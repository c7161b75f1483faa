/*
 * Tests the BluetoothDeviceManager singleton under Robolectric. Before each test, permissions are
 * granted, the shadow adapter is enabled, and a listener records state messages and incoming
 * commands in events and counts successful sends. Each test saves a licence in the cache, sets
 * modes through SettingsRepository, fires shadow GATT client or server events, and runs the main
 * looper. The tests check continuous send timing, that the MTU request waits for the descriptor
 * write, licence gating by connection mode, and which incoming writes trigger a send.
 */
package com.fenvelor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.fenvelor.TestSupport;
import com.fenvelor.protocol.WeightPacket;
import com.fenvelor.security.Feature;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceManagerTest {
    /**
     * These are the manager's default UUIDs, so services built here match what the manager looks
     * for without changing any settings.
     */
    private static final UUID SERVICE = UUID.fromString(SettingsRepository.DEFAULT_BLE_SERVICE_UUID);
    private static final UUID CHAR = UUID.fromString(SettingsRepository.DEFAULT_BLE_CHAR_UUID);

    private BluetoothAdapter adapter;
    private BluetoothDeviceManager manager;
    private SettingsRepository settings;
    /**
     * JUnit creates a new test instance for each method, so events and packetsSent start empty and
     * at zero in every test.
     */
    private final List<String> events = new ArrayList<>();
    private int packetsSent;

    @Before
    public void setUp() throws Exception {
        // The reset must come before getInstance, or the singleton would keep an earlier test's
        // application and settings.
        TestSupport.resetSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        manager = BluetoothDeviceManager.getInstance(TestSupport.context());
        settings = manager.getSettingsRepository();
        manager.addListener(new BluetoothDeviceManager.DeviceManagerListener() {
            @Override
            public void onConnectionStateChanged(TransportState state, String message, String deviceName) {
                events.add(state + ": " + message);
            }

            @Override
            public void onPacketTransmitted(WeightPacket packet, boolean success) {
                // Only successful sends are counted, so a failed transmission leaves the count
                // unchanged.
                if (success) packetsSent++;
            }

            @Override
            public void onIncomingCommandReceived(String command) {
                events.add("IN: " + command);
            }
        });
    }

    @Test
    public void continuousModeSendsAtStoredIntervalUntilTheLinkDrops() {
        // With no features given, TestSupport grants every feature.
        TestSupport.seedActiveLicense();
        settings.setDeviceRole("CLIENT");
        settings.setTransmissionMode("CONTINUOUS");
        settings.setTransmissionInterval(300);
        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        manager.connect(scale.getAddress());
        // connect opens a GATT client on the shadow device; index 0 is the one just opened.
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Connecting leads the manager into service discovery; idle() then runs the posted work,
        // including the first send.
        shadowOf(gatt).notifyConnection(scale.getAddress());
        idle();
        assertTrue(manager.isContinuousRunning());
        // The first packet goes out as soon as the link is ready, without waiting one interval.
        assertEquals(1, packetsSent);
        // At 299 ms after the first send, no second packet has gone out; the next 1 ms brings it,
        // so the period is exactly the stored 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(1, packetsSent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, packetsSent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, packetsSent);

        shadowOf(gatt).notifyDisconnection(scale.getAddress());
        // 1000 ms would have covered three more sends, and the count staying at 3 shows the timer
        // stopped with the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, packetsSent);
        assertFalse(manager.isContinuousRunning());
        assertEquals(TransportState.DISCONNECTED, manager.getState());
    }

    @Test
    public void theMtuIsRequestedOnlyOnceTheNotificationDescriptorIsWritten() {
        TestSupport.seedActiveLicense();
        settings.setDeviceRole("CLIENT");
        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        manager.connect(scale.getAddress());
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHAR, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), 0);
        ch.addDescriptor(cccd);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        // The manager's own callback is kept so the wrapper can pass events to it selectively.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        List<String> stack = new ArrayList<>();
        // The stack holds the descriptor write's answer back, as a real one does until the peer replies.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                stack.add("descriptor written");
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                stack.add("MTU " + mtu);
            }
        });
        // Only connection and discovery reach the manager; the descriptor write and MTU callbacks
        // are just recorded.
        shadowOf(gatt).notifyConnection(scale.getAddress());
        idle();
        // After discovery the manager has written the CCCD but has not yet asked for an MTU.
        assertEquals("[descriptor written]", stack.toString());
        // Passing the descriptor write's success to the manager is what sets off the MTU request,
        // here for 512.
        app.onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_SUCCESS);
        assertEquals("[descriptor written, MTU 512]", stack.toString());
    }

    @Test
    public void licenceFeatureFollowsModeAndBlocksConnectServerAndSend() {
        String[] result = new String[1];
        // No licence is cached yet, so the callback reports failure with the FEATURE NOT AVAILABLE
        // error.
        manager.sendCurrentWeight((ok, error) -> result[0] = ok + " " + error);
        assertTrue(result[0].startsWith("false FEATURE NOT AVAILABLE: "));
        // Server mode is refused without a licence too, and the GATT server never starts.
        assertFalse(manager.startServerMode());
        assertFalse(manager.getBleGattServerManager().isRunning());

        TestSupport.seedActiveLicense(Feature.BLE_SCALE);
        // With only BLE_SCALE licensed, the test expects SPP mode to be refused at connect, with
        // an ERROR state and no link.
        settings.setConnectionMode("SPP");
        BluetoothDevice spp = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        manager.connect(spp.getAddress());
        idle();
        assertTrue(events.get(events.size() - 1).startsWith("ERROR: FEATURE NOT AVAILABLE: "));
        assertEquals(TransportState.DISCONNECTED, manager.getState());

        // The same licence allows BLE mode, so server mode starts and reports that it is
        // advertising.
        settings.setConnectionMode("BLE");
        assertTrue(manager.startServerMode());
        idle();
        assertEquals("ADVERTISING: Advertising as FenveLor...", events.get(events.size() - 1));
    }

    @Test
    public void incomingBytesAnswerOnlyRequestTriggersUnlessSendOnRequest() {
        TestSupport.seedActiveLicense();
        assertTrue(manager.startServerMode());
        BluetoothGattServer server = ReflectionHelpers.getField(manager.getBleGattServerManager(), "gattServer");
        ReflectionHelpers.setField(server, "mServerIf", 1); // the stack has registered the server
        BluetoothDevice pos = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(server).notifyConnection(pos);
        BluetoothGattCharacteristic ch = server.getService(SERVICE).getCharacteristic(CHAR);

        // With send-on-request off, "HELLO" is only reported as a command, and only the single
        // 0x05 byte triggers a send.
        settings.setSendOnRequest(false);
        shadowOf(server).notifyOnCharacteristicWriteRequest(pos, 1, ch, false, false, 0, "HELLO".getBytes());
        shadowOf(server).notifyOnCharacteristicWriteRequest(pos, 2, ch, false, false, 0, new byte[]{0x05});
        idle();
        assertEquals(1, packetsSent);
        assertTrue(events.contains("IN: HELLO"));

        // With send-on-request on, any incoming write, here "HELLO", triggers a send, taking the
        // count from 1 to 2.
        settings.setSendOnRequest(true);
        shadowOf(server).notifyOnCharacteristicWriteRequest(pos, 3, ch, false, false, 0, "HELLO".getBytes());
        idle();
        assertEquals(2, packetsSent);

        shadowOf(server).notifyDisconnection(pos);
        idle();
        // Losing the only client returns the manager to ADVERTISING, not DISCONNECTED, so new
        // clients can still connect.
        assertEquals(TransportState.ADVERTISING, manager.getState());
    }

    /**
     * Runs every task that is due without moving the clock; the timing checks use idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
