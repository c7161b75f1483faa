/*
 * Plays the POS side of a scale link over the MockTransport. It registers itself as the
 * transport's emulator receiver and sends GET polls. It parses each payload handed to
 * onScaleDataReceivedByPos into a new PosTerminalState and pushes that state to listeners.
 * Listener callbacks are posted to a main-looper Handler, and runDemoSequence uses the same
 * Handler to chain timed steps that set the scale, connect and poll. currentState is replaced
 * rather than changed on every connect, disconnect, error or received packet.
 */
package com.fenvelor.emulator;

import android.os.Handler;
import android.os.Looper;

import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.bluetooth.MockTransport;
import com.fenvelor.protocol.PacketParser;
import com.fenvelor.utils.AppLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Emulator simulating a typical Point of Sale Terminal.
 * Listens for incoming weight payloads over the MockTransport and updates the
 * state.
 * Sends GET requests to query the scale.
 */
public class VirtualPosEmulator implements MockTransport.MockDataReceiver {
    private static final String TAG = "VirtualPosEmulator";

    private final BluetoothDeviceManager deviceManager;
    private final MockTransport mockTransport;
    /**
     * All listener notifications and demo delays go through this main-thread handler, so listeners
     * are called on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EmulatorListener> listeners = new ArrayList<>();
    private PosTerminalState currentState = PosTerminalState.disconnected();

    /**
     * Blocks overlapping demo runs; it is cleared only when the last demo step runs.
     */
    private boolean isDemoRunning = false;

    public interface EmulatorListener {
        void onPosStateChanged(PosTerminalState state);

        void onDemoStepExecuted(String stepTitle, String stepDescription);
    }

    public VirtualPosEmulator(BluetoothDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
        this.mockTransport = deviceManager.getMockTransport();
        mockTransport.addEmulatorReceiver(this);
    }

    public void addListener(EmulatorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A newly added listener receives the current state at once and synchronously, unlike
            // later updates, which are posted.
            listener.onPosStateChanged(currentState);
        }
    }

    public void removeListener(EmulatorListener listener) {
        listeners.remove(listener);
    }

    public PosTerminalState getCurrentState() {
        return currentState;
    }

    public void connectPos() {
        AppLogger.i(TAG, "Virtual POS connecting to Virtual Scale...");
        mockTransport.connect("00:11:22:33:44:55");
        currentState = PosTerminalState.connectedReady();
        notifyStateChanged();
    }

    public void disconnectPos() {
        AppLogger.i(TAG, "Virtual POS disconnected from Virtual Scale.");
        mockTransport.disconnect();
        currentState = PosTerminalState.disconnected();
        notifyStateChanged();
    }

    /**
     * Simulates the POS Terminal sending a GET command to the Scale.
     */
    public void requestWeight() {
        if (!mockTransport.isConnected()) {
            // A poll made while disconnected is not sent; instead it produces a malformed state
            // that carries the error text.
            currentState = new PosTerminalState(
                    false,
                    0.0, "kg", false, true, true, "", "Error: POS is not connected to scale.");
            notifyStateChanged();
            return;
        }
        AppLogger.i(TAG, "POS Terminal Sending Poll Command: 'GET\\r\\n'");
        // Send GET command via MockTransport
        byte[] getBytes = "GET\r\n".getBytes(StandardCharsets.US_ASCII);
        // requestWeight does not change currentState itself; any reply reaches this class through
        // onScaleDataReceivedByPos.
        mockTransport.simulatePosRequest(getBytes);
    }

    /**
     * Injects a custom malformed/corrupted packet to test error handling.
     */
    public void injectMalformedPacket() {
        if (!mockTransport.isConnected())
            return;
        AppLogger.w(TAG, "Injecting malformed test packet: 'ERR,???,MALFORMED_DATA'");
        String malformed = "ERR,???,MALFORMED_DATA\r\n";
        // The packet skips the transport and enters the receive path directly, so it exercises the
        // parser's error branch and the malformed PosTerminalState.
        onScaleDataReceivedByPos(malformed.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public void onScaleDataReceivedByPos(byte[] data) {
        PacketParser.ParsedScalePacket parsed = PacketParser.parse(data);
        currentState = PosTerminalState.fromParsed(parsed, mockTransport.isConnected());
        AppLogger.i(TAG, "Virtual POS received weight: " + currentState.getReceivedWeight() + " "
                + currentState.getUnit() + " (Valid: " + parsed.isValid() + ")");
        notifyStateChanged();
    }

    /**
     * Demo Mode Scenario Runner: Automatically walks through a weighment workflow!
     */
    public void runDemoSequence() {
        if (isDemoRunning)
            return;
        isDemoRunning = true;

        // Step 1: Set default conditions
        notifyDemoStep("Step 1: Setting Weight", "Configuring Virtual Scale to 26.000 kg (STABLE)...");
        // The scale is configured synchronously before any delay, so it already holds 26.000 kg
        // stable when the POS connects.
        deviceManager.getFenveLor().setDirectWeight(26.000);
        deviceManager.getFenveLor().setStable(true);

        // Step 2: Connect POS
        handler.postDelayed(() -> {
            // The delays are nested, so step 2 fires about 800 ms after the call, step 3 at 1800
            // ms and step 4 at 2600 ms.
            notifyDemoStep("Step 2: Connecting POS",
                    "Establishing Bluetooth connection between Scale and POS Emulator...");
            connectPos();

            // Step 3: Send GET request to query weight
            handler.postDelayed(() -> {
                notifyDemoStep("Step 3: Triggering GET Request",
                        "POS Terminal sends 'GET' request to fetch commodity weight...");
                requestWeight();

                // Step 4: Report weighment verification
                handler.postDelayed(() -> {
                    notifyDemoStep("Step 4: Weighment Verified",
                            "POS successfully received verified weight: 26.000 kg!");
                    // Reset only here, so a second call made within about 2600 ms of the first is
                    // ignored.
                    isDemoRunning = false;
                }, 800);
            }, 1000);
        }, 800);
    }

    private void notifyStateChanged() {
        handler.post(() -> {
            // Iterating a copy lets a listener remove itself during its callback; currentState is
            // read when the runnable runs, so a quick burst of changes can deliver the latest
            // state several times.
            for (EmulatorListener l : new ArrayList<>(listeners)) {
                l.onPosStateChanged(currentState);
            }
        });
    }

    private void notifyDemoStep(String title, String description) {
        // The log line is written at once while listener callbacks are posted, so the log can
        // appear before the UI updates.
        AppLogger.i("DEMO", title + ": " + description);
        handler.post(() -> {
            for (EmulatorListener l : new ArrayList<>(listeners)) {
                l.onDemoStepExecuted(title, description);
            }
        });
    }
}
