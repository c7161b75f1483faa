/*
 * Ties stored settings, the weight source in fenveLor and the Bluetooth path in use into one
 * process-wide object: either a client transport chosen by mode and role, or a GATT server that
 * POS clients connect to. Settings enter through loadProtocol, which builds the protocol and
 * packet builder, and initTransports, which builds the server pieces and then picks the client
 * transport. sendCurrentWeight checks a licence feature, builds a packet, caches it on the GATT
 * server and routes it. Incoming bytes from either path reach handleIncomingBytes. State from both
 * paths converges on notifyStateChanged, which can start the repeating send loop.
 */
package com.fenvelor.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvelor.protocol.PacketBuilder;
import com.fenvelor.protocol.ProtocolConfig;
import com.fenvelor.protocol.ProtocolProfileManager;
import com.fenvelor.protocol.ScaleProtocol;
import com.fenvelor.protocol.WeightPacket;
import com.fenvelor.scale.FenveLor;
import com.fenvelor.scale.WeightState;
import com.fenvelor.security.Feature;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.ValidationResult;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Singleton Bluetooth Device Manager. Coordinates active transport (SPP/BLE/Mock),
 * protocol parser, virtual scale engine, and server peripheral GATT manager.
 * Listener notifications are posted to the main thread.
 */
public class BluetoothDeviceManager {
    private static final String TAG = "BluetoothDeviceManager";

    /**
     * Created lazily by getInstance and kept for the life of the process; nothing in this class
     * clears it.
     */
    private static BluetoothDeviceManager sInstance;

    private final Context context;
    private final SettingsRepository settingsRepository;
    /**
     * Supplies the current WeightState for each packet and receives the profile's unit, precision
     * and weight limits from loadProtocol.
     */
    private final FenveLor fenveLor;
    /**
     * Replaced together with packetBuilder in loadProtocol, so outgoing packets are built by the
     * same protocol that matches incoming requests.
     */
    private ScaleProtocol activeProtocol;
    private PacketBuilder packetBuilder;

    // Transports
    private BluetoothTransport activeTransport;
    /**
     * Built once per initTransports call and reused by every MOCK reconfiguration, unlike the SPP
     * and BLE client transports, which are created anew each time.
     */
    private MockTransport mockTransport;
    private BleGattServerManager bleGattServerManager;
    private BleAdvertiserManager bleAdvertiserManager;

    /**
     * Read through copies during notification, so a listener can remove itself from inside a
     * callback without disturbing the loop.
     */
    private final List<DeviceManagerListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper: the send loop and the state and packet notifications run there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gate for the repeating send loop; the runnable checks it on every run, so clearing it ends
     * the loop at its next run even if a post is still queued.
     */
    private boolean isContinuousRunning = false;
    private final Runnable continuousRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends one packet with no callback and schedules itself again; once the link
            // drops it clears the flag and stops rescheduling, so a reconnect needs a new start.
            if (isContinuousRunning && isConnected()) {
                sendCurrentWeight(null);
                int interval = settingsRepository.getTransmissionInterval();
                // The stored interval is re-read on every run, so a changed setting applies from
                // the next packet; values under 100 ms are raised, e.g. a stored 20 waits 100 ms.
                if (interval < 100) interval = 100;
                mainHandler.postDelayed(this, interval);
            } else {
                isContinuousRunning = false;
            }
        }
    };

    /**
     * State and packet events arrive on the main thread; incoming commands arrive on whichever
     * thread delivered the bytes.
     */
    public interface DeviceManagerListener {
        void onConnectionStateChanged(TransportState state, String message, String deviceName);
        void onPacketTransmitted(WeightPacket packet, boolean success);
        void onIncomingCommandReceived(String command);
    }

    private BluetoothDeviceManager(Context context) {
        this.context = context;
        this.settingsRepository = new SettingsRepository(context);
        this.fenveLor = new FenveLor();

        loadProtocol();
        initTransports();

        // Listen to scale weight updates to cache the latest packet in GATT Server
        fenveLor.addListener((state, keypadBuffer) -> {
            // Every scale state change rebuilds the packet with the stored net/gross preference
            // and caches its bytes on the GATT server whatever the mode or role, so a server
            // started later already holds the latest weight.
            if (packetBuilder != null && bleGattServerManager != null) {
                boolean preferNet = settingsRepository.isPreferNet();
                WeightPacket packet = packetBuilder.build(state, preferNet);
                bleGattServerManager.updateLatestWeight(packet.getRawBytes());
            }
        });
    }

    /**
     * Synchronized so concurrent first calls create one instance; the application context is kept
     * rather than the caller's, so the singleton does not hold on to an Activity.
     */
    public static synchronized BluetoothDeviceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothDeviceManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Replaces the protocol and builder together, and pushes the profile's unit and precision to
     * the scale and the stored weight limits to its validator.
     */
    public synchronized void loadProtocol() {
        // The builder is created from the new protocol, so the two are in step when this method
        // returns.
        ProtocolConfig config = settingsRepository.getProtocolConfig();
        this.activeProtocol = ProtocolProfileManager.createProtocol(config);
        this.packetBuilder = new PacketBuilder(activeProtocol);
        this.fenveLor.setUnit(config.getUnit());
        this.fenveLor.setPrecision(config.getPrecision());
        // The float limits pass through their decimal text, so 45.3f stays 45.3 rather than
        // widening to 45.29999923706055, and a weight equal to a limit passes.
        this.fenveLor.getValidator().setMinWeight(Double.parseDouble(Float.toString(settingsRepository.getMinWeight())));
        this.fenveLor.getValidator().setMaxWeight(Double.parseDouble(Float.toString(settingsRepository.getMaxWeight())));
    }

    /**
     * Each call replaces the GATT server and advertiser with new instances built from the stored
     * UUIDs, then picks the client transport.
     */
    public synchronized void initTransports() {
        String serviceUuid = settingsRepository.getBleServiceUuid();
        String charUuid = settingsRepository.getBleCharacteristicUuid();

        // Setup BLE GATT Server (Peripheral)
        this.bleGattServerManager = new BleGattServerManager(context, serviceUuid, charUuid);
        this.bleAdvertiserManager = new BleAdvertiserManager(context);

        // Setup Mock Transport
        this.mockTransport = new MockTransport();

        // Set GATT Server event listener
        bleGattServerManager.setListener(new BleGattServerManager.ServerEventListener() {
            @Override
            public void onClientConnected(BluetoothDevice device) {
                // A POS client joining the server reports CONNECTED, named by its Bluetooth name
                // or, when that is null, by its address; this can start the continuous send loop
                // in notifyStateChanged.
                notifyStateChanged(TransportState.CONNECTED, "POS Connected (GATT)", device.getName() != null ? device.getName() : device.getAddress());
            }

            @Override
            public void onClientDisconnected(BluetoothDevice device) {
                // A client leaving reports ADVERTISING with an empty device name.
                notifyStateChanged(TransportState.ADVERTISING, "Advertising as Virtual Scale...", "");
            }

            @Override
            public void onDataReceived(byte[] data) {
                // Writes from a POS client take the same path as bytes received by a client
                // transport.
                handleIncomingBytes(data);
            }
        });

        reconfigureActiveTransport();
    }

    public synchronized void reconfigureActiveTransport() {
        if (activeTransport != null) {
            // The old transport is disconnected before being replaced, so its link is closed
            // before another is set up.
            activeTransport.disconnect();
        }

        String mode = settingsRepository.getConnectionMode();
        String role = settingsRepository.getDeviceRole();

        // Precedence is mode MOCK, then mode SPP, then role SERVER, then BLE client. With role
        // SERVER outside SPP no client transport exists, and activeTransport stays null.
        if ("MOCK".equals(mode)) {
            activeTransport = mockTransport;
        } else if ("SPP".equals(mode)) {
            activeTransport = new BluetoothSppTransport(context, settingsRepository.getSppUuid());
        } else if ("SERVER".equals(role)) {
            activeTransport = null; // Server emulates peripheral, no active client transport
        } else {
            activeTransport = new BleGattTransport(context,
                    settingsRepository.getBleServiceUuid(),
                    settingsRepository.getBleCharacteristicUuid());
        }

        if (activeTransport != null) {
            // Every client transport shares the one transportCallback, so state and data from
            // whichever is active reach the same handlers.
            activeTransport.setCallback(transportCallback);
        }
        // In SPP mode the SERVER role listens for a POS terminal, behind the same licence feature
        // that an SPP connection needs.
        if (activeTransport instanceof BluetoothSppTransport && "SERVER".equals(role)
                && LicenseManager.getInstance(context).getFeatureValidationResult(Feature.CLASSIC_SPP).isAuthorized()) {
            ((BluetoothSppTransport) activeTransport).listen();
        }
    }

    /**
     * Handed to each client transport. Send results and errors are only logged here; state changes
     * and incoming data are forwarded.
     */
    private final TransportCallback transportCallback = new TransportCallback() {
        @Override
        public void onStateChanged(TransportState state, String statusMessage) {
            // The transport's status text is passed on as the message. The name is taken from
            // whichever transport is active when the callback runs.
            String name = activeTransport != null ? activeTransport.getConnectedDeviceName() : "";
            notifyStateChanged(state, statusMessage, name);
        }

        @Override
        public void onDataReceived(byte[] data) {
            handleIncomingBytes(data);
        }

        @Override
        public void onDataSent(byte[] data, boolean success) {
            AppLogger.d(TAG, "Data send completed. Success: " + success);
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.e(TAG, "Transport error: " + errorMessage);
        }
    };

    public synchronized void addListener(DeviceManagerListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DeviceManagerListener listener) {
        listeners.remove(listener);
    }

    public FenveLor getFenveLor() {
        return fenveLor;
    }

    public SettingsRepository getSettingsRepository() {
        return settingsRepository;
    }

    public ScaleProtocol getActiveProtocol() {
        return activeProtocol;
    }

    public MockTransport getMockTransport() {
        return mockTransport;
    }

    public BleAdvertiserManager getBleAdvertiserManager() {
        return bleAdvertiserManager;
    }

    public BleGattServerManager getBleGattServerManager() {
        return bleGattServerManager;
    }

    /**
     * In BLE mode with role SERVER the client transport is null, so a connection means the GATT
     * server is running with at least one client; every other case asks the active transport.
     */
    public synchronized boolean isConnected() {
        String role = settingsRepository.getDeviceRole();
        if ("BLE".equals(settingsRepository.getConnectionMode()) && "SERVER".equals(role)) {
            return bleGattServerManager.isRunning() && !bleGattServerManager.getConnectedClients().isEmpty();
        }
        return activeTransport != null && activeTransport.isConnected();
    }

    /**
     * Server state is derived in order: a stopped server is DISCONNECTED, any client gives
     * CONNECTED, otherwise an active advertiser gives ADVERTISING, else DISCONNECTED. In SPP mode
     * the SERVER role reports the SPP transport's own state instead.
     */
    public synchronized TransportState getState() {
        String role = settingsRepository.getDeviceRole();
        if ("BLE".equals(settingsRepository.getConnectionMode()) && "SERVER".equals(role)) {
            if (!bleGattServerManager.isRunning()) return TransportState.DISCONNECTED;
            if (!bleGattServerManager.getConnectedClients().isEmpty()) return TransportState.CONNECTED;
            if (bleAdvertiserManager.isAdvertising()) return TransportState.ADVERTISING;
            return TransportState.DISCONNECTED;
        }
        return activeTransport != null ? activeTransport.getState() : TransportState.DISCONNECTED;
    }

    public synchronized void connect(String address) {
        // License feature authorization check
        String mode = settingsRepository.getConnectionMode();
        // SPP mode needs CLASSIC_SPP and every other mode, MOCK included, needs BLE_SCALE; e.g.
        // mode MOCK without a BLE_SCALE licence is blocked here.
        Feature simulatedFeature = "SPP".equals(mode) ? Feature.CLASSIC_SPP : Feature.BLE_SCALE;
        ValidationResult featureCheck = LicenseManager.getInstance(context).getFeatureValidationResult(simulatedFeature);
        // A refused feature posts ERROR with the licence message and returns before any transport
        // is touched.
        if (!featureCheck.isAuthorized()) {
            String blockMsg = "FEATURE NOT AVAILABLE: " + featureCheck.getMessage();
            notifyStateChanged(TransportState.ERROR, blockMsg, "");
            AppLogger.e(TAG, "Connection blocked by LicenseManager: " + featureCheck.getMessage());
            return;
        }

        // Reconfiguring first applies settings changed since the last call; when role SERVER
        // leaves no client transport, the address is ignored and nothing connects.
        reconfigureActiveTransport();
        if (activeTransport != null) {
            activeTransport.connect(address);
        }
    }

    public synchronized void disconnect() {
        // The send loop is stopped first so it does not try to send over a link that is closing.
        // Both the client transport and the server side are shut down, and DISCONNECTED is posted
        // whatever state each was in.
        stopContinuousTransmission();
        if (activeTransport != null) {
            activeTransport.disconnect();
        }
        stopServerMode();
        notifyStateChanged(TransportState.DISCONNECTED, "Disconnected", "");
    }

    /**
     * Returns whether the GATT server started: true even when advertising then fails, in which
     * case ERROR is posted while the server keeps running.
     */
    public synchronized boolean startServerMode() {
        // License feature authorization check
        Feature simulatedFeature = Feature.BLE_SCALE;
        ValidationResult featureCheck = LicenseManager.getInstance(context).getFeatureValidationResult(simulatedFeature);
        if (!featureCheck.isAuthorized()) {
            String blockMsg = "FEATURE NOT AVAILABLE: " + featureCheck.getMessage();
            notifyStateChanged(TransportState.ERROR, blockMsg, "");
            AppLogger.e(TAG, "BLE Server mode blocked by LicenseManager: " + featureCheck.getMessage());
            return false;
        }

        String serviceUuidStr = settingsRepository.getBleServiceUuid();
        String charUuid = settingsRepository.getBleCharacteristicUuid();
        // UUIDs are reapplied from settings before starting, so edits made after initTransports
        // take effect.
        bleGattServerManager.setUuids(serviceUuidStr, charUuid);

        boolean started = bleGattServerManager.startServer();
        if (started) {
            UUID serviceUuid;
            try {
                // UUID.fromString throws on malformed text; an unparsable stored value falls back
                // to the default service UUID for advertising, while the server was given the
                // stored string.
                serviceUuid = UUID.fromString(serviceUuidStr);
            } catch (Exception e) {
                serviceUuid = UUID.fromString(SettingsRepository.DEFAULT_BLE_SERVICE_UUID);
            }
            
            String targetName = settingsRepository.getTargetDeviceName();
            // A missing or blank stored name advertises as FenveLor.
            if (targetName == null || targetName.trim().isEmpty()) targetName = "FenveLor";

            boolean advStarted = bleAdvertiserManager.startAdvertising(serviceUuid, targetName);
            if (advStarted) {
                notifyStateChanged(TransportState.ADVERTISING, "Advertising as " + targetName + "...", "BLE Server Mode");
            } else {
                notifyStateChanged(TransportState.ERROR, "GATT Server running, but BLE Advertising failed.", "");
            }
            return true;
        } else {
            notifyStateChanged(TransportState.ERROR, "Failed to start BLE GATT Server", "");
            return false;
        }
    }

    public synchronized void stopServerMode() {
        bleAdvertiserManager.stopAdvertising();
        bleGattServerManager.stopServer();
    }

    /**
     * A refused licence is reported only to the callback and the log; every later path also posts
     * onPacketTransmitted to listeners.
     */
    public synchronized void sendCurrentWeight(BluetoothTransport.SendResultCallback callback) {
        // License feature authorization check
        String mode = settingsRepository.getConnectionMode();
        Feature simulatedFeature = "SPP".equals(mode) ? Feature.CLASSIC_SPP : Feature.BLE_SCALE;
        ValidationResult featureCheck = LicenseManager.getInstance(context).getFeatureValidationResult(simulatedFeature);
        if (!featureCheck.isAuthorized()) {
            String blockMsg = "FEATURE NOT AVAILABLE: " + featureCheck.getMessage();
            if (callback != null) {
                callback.onResult(false, blockMsg);
            }
            AppLogger.e(TAG, "sendCurrentWeight blocked by LicenseManager: " + blockMsg);
            return;
        }

        WeightState state = fenveLor.getCurrentState();
        boolean preferNet = settingsRepository.isPreferNet();
        WeightPacket packet = packetBuilder.build(state, preferNet);

        String role = settingsRepository.getDeviceRole();

        // Cache latest packet for future connections
        bleGattServerManager.updateLatestWeight(packet.getRawBytes());

        // In BLE server mode the bytes go out as notifications to connected clients, and the
        // result is false when none is connected.
        if ("BLE".equals(mode) && "SERVER".equals(role)) {
            // Server Peripheral notify
            boolean sent = bleGattServerManager.notifyConnectedClients(packet.getRawBytes());
            if (callback != null) {
                callback.onResult(sent, sent ? null : "No connected POS clients to notify.");
            }
            notifyPacketTransmitted(packet, sent);
        } else if (activeTransport != null && activeTransport.isConnected()) {
            // Client write
            activeTransport.sendData(packet.getRawBytes(), (success, errorMessage) -> {
                if (callback != null) {
                    callback.onResult(success, errorMessage);
                }
                notifyPacketTransmitted(packet, success);
            });
        } else {
            // With no route, the failure is still posted to listeners along with the built packet.
            if (callback != null) {
                callback.onResult(false, "Scale is not connected to any device.");
            }
            notifyPacketTransmitted(packet, false);
        }
    }

    /**
     * The delay comes from settings on each run of the loop; the argument appears only in the log
     * line. Pending posts are removed first so repeated starts, such as several CONNECTED events,
     * leave one loop running.
     */
    public synchronized void startContinuousTransmission(int intervalMs) {
        isContinuousRunning = true;
        mainHandler.removeCallbacks(continuousRunnable);
        mainHandler.post(continuousRunnable);
        AppLogger.i(TAG, "Continuous transmission started with interval: " + intervalMs + "ms");
    }

    public synchronized void stopContinuousTransmission() {
        // Clearing the flag makes any run still queued end without sending.
        isContinuousRunning = false;
        mainHandler.removeCallbacks(continuousRunnable);
        AppLogger.i(TAG, "Continuous transmission stopped");
    }

    public synchronized boolean isContinuousRunning() {
        return isContinuousRunning;
    }

    private void handleIncomingBytes(byte[] payload) {
        // Bytes are decoded with the platform default charset and trimmed only for logging and
        // listeners; the request match below uses the raw payload.
        String commandStr = new String(payload).trim();
        AppLogger.i(TAG, "Incoming command received: '" + commandStr + "'");

        // Listeners are called directly on the delivering thread here, not posted to the main
        // thread.
        List<DeviceManagerListener> listenersCopy = new ArrayList<>(listeners);
        for (DeviceManagerListener listener : listenersCopy) {
            listener.onIncomingCommandReceived(commandStr);
        }

        // Trigger weighment if POS command matches configured request command OR send-on-request is enabled
        boolean matchesCmd = activeProtocol.isRequestMatch(payload);
        boolean sendOnRequest = settingsRepository.isSendOnRequest();

        // With send-on-request enabled, any incoming bytes trigger a reply, e.g. a lone newline;
        // otherwise only payloads the protocol recognizes as a request do.
        if (matchesCmd || sendOnRequest) {
            AppLogger.i(TAG, "POS weighment trigger matched! Responding with weight packet...");
            sendCurrentWeight(null);
        }
    }

    private void notifyStateChanged(TransportState state, String message, String deviceName) {
        // A link reaching CONNECTED (client transport or a POS client of the GATT server) starts
        // continuous sending when that mode is stored.
        if (state == TransportState.CONNECTED && "CONTINUOUS".equals(settingsRepository.getTransmissionMode())) {
            startContinuousTransmission(settingsRepository.getTransmissionInterval());
        }
        // The listener copy is taken when the post runs, so listeners added or removed in between
        // are respected.
        mainHandler.post(() -> {
            List<DeviceManagerListener> listenersCopy = new ArrayList<>(listeners);
            for (DeviceManagerListener listener : listenersCopy) {
                listener.onConnectionStateChanged(state, message, deviceName);
            }
        });
    }

    private void notifyPacketTransmitted(WeightPacket packet, boolean success) {
        // Posted so listeners see every send result on the main thread, whichever thread the
        // transport reported from.
        mainHandler.post(() -> {
            List<DeviceManagerListener> listenersCopy = new ArrayList<>(listeners);
            for (DeviceManagerListener listener : listenersCopy) {
                listener.onPacketTransmitted(packet, success);
            }
        });
    }
}
