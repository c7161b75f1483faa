/*
 * Robolectric tests for BleGattServerManager that switch the shadow adapter on, grant permissions,
 * and fire shadow GATT server callbacks. They read the private gattServer field to inspect the
 * built service and the responses sent. One test checks that starting needs both an enabled
 * adapter and granted permissions. It also checks that a bad service UUID with no characteristic
 * UUID falls back to FFF0 and FFF1. The other test follows a client through connect, read, writes,
 * notification enable, notify, disconnect and stop.
 */
package com.fenvelor.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

import com.fenvelor.TestSupport;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleGattServerManagerTest {
    /**
     * Both UUIDs are 16-bit values expanded on the Bluetooth base UUID; the first test expects the
     * manager to fall back to them.
     */
    private static final UUID FFF0 = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    private static final UUID FFF1 = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Test
    public void serverStartsOnlyWithBluetoothAndPermissionAndFallsBackToFff0Fff1() {
        BleGattServerManager manager = new BleGattServerManager(app, "not-a-uuid", null);
        assertFalse(manager.startServer());
        assertFalse(new BleAdvertiserManager(app).startAdvertising(FFF0, "FenveLor"));
        shadowOf(adapter).setEnabled(true);
        // The adapter is enabled now, but the permissions are still missing, so starting is still
        // refused.
        assertFalse(manager.startServer());

        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        assertTrue(manager.startServer());
        BluetoothGattCharacteristic ch = server(manager).getService(FFF0).getCharacteristic(FFF1);
        assertEquals(BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                ch.getProperties());
        // 2902 is the Client Characteristic Configuration Descriptor, which clients write to turn
        // notifications on.
        assertNotNull(ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")));
    }

    @Test
    public void requestsAreAnsweredAndClientsTrackedUntilStop() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions());
        BleGattServerManager manager = new BleGattServerManager(app, FFF0.toString(), FFF1.toString());
        List<String> received = new ArrayList<>();
        manager.setListener(new BleGattServerManager.ServerEventListener() {
            @Override
            public void onClientConnected(BluetoothDevice device) {
                received.add("+" + device.getAddress());
            }

            @Override
            public void onClientDisconnected(BluetoothDevice device) {
                received.add("-" + device.getAddress());
            }

            @Override
            public void onDataReceived(byte[] data) {
                received.add(new String(data));
            }
        });
        assertTrue(manager.startServer());
        BluetoothGattServer server = server(manager);
        BluetoothGattServerCallback callback = shadowOf(server).getGattServerCallback();
        BluetoothDevice pos = adapter.getRemoteDevice("11:22:33:44:55:66");
        // No client has connected yet, so there is nobody to notify and the call returns false.
        assertFalse(manager.notifyConnectedClients(new byte[]{1}));

        shadowOf(server).notifyConnection(pos);
        manager.updateLatestWeight("ST,GS,12.500kg".getBytes());
        BluetoothGattCharacteristic ch = server.getService(FFF0).getCharacteristic(FFF1);
        callback.onCharacteristicReadRequest(pos, 1, 3, ch);
        // The fifth argument is responseNeeded. This write asks for none, so it adds no response
        // but still reaches onDataReceived as "W".
        shadowOf(server).notifyOnCharacteristicWriteRequest(pos, 2, ch, false, false, 0, "W".getBytes());
        // This write asks for a response, and the server echoes the written bytes back.
        shadowOf(server).notifyOnCharacteristicWriteRequest(pos, 3, ch, false, true, 0, "GET".getBytes());
        callback.onDescriptorWriteRequest(pos, 4, ch.getDescriptors().get(0), false, true, 0,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        List<byte[]> responses = shadowOf(server).getResponses();
        // The three responses are the read, the "GET" write and the descriptor write; the "W"
        // write adds none.
        assertEquals(3, responses.size());
        assertArrayEquals("GS,12.500kg".getBytes(), responses.get(0));
        assertArrayEquals("GET".getBytes(), responses.get(1));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, responses.get(2));
        // Only connections and characteristic writes reach the listener; reads and descriptor
        // writes do not.
        assertEquals("[+11:22:33:44:55:66, W, GET]", received.toString());
        assertEquals(1, manager.getConnectedClients().size());

        ReflectionHelpers.setField(server, "mServerIf", 1); // the stack has registered the server
        // With one tracked client, the notify now goes out and returns true.
        assertTrue(manager.notifyConnectedClients(new byte[]{1}));
        shadowOf(server).notifyDisconnection(pos);
        assertTrue(manager.getConnectedClients().isEmpty());
        // The client reconnects before stopping, so stopServer must clear a non-empty client list.
        shadowOf(server).notifyConnection(pos);
        manager.stopServer();
        assertTrue(shadowOf(server).isClosed());
        assertFalse(manager.isRunning());
        assertTrue(manager.getConnectedClients().isEmpty());
    }

    /**
     * Reads the private field by its name, so renaming gattServer in the manager breaks both
     * tests.
     */
    private static BluetoothGattServer server(BleGattServerManager manager) {
        return ReflectionHelpers.getField(manager, "gattServer");
    }
}
