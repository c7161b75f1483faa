/*
 * Tracks a fixed 13-step checklist for testing a POS terminal against a virtual scale, driven by
 * device-manager events and by tester input. Transport events from BluetoothDeviceManager mark
 * specific steps PASS or FAIL and set the request and response flags; the tester marks the rest
 * through markStepStatus, verifyStep1BluetoothOn and setUserConfirmedPosWeight. Every change is
 * broadcast to listeners along with a text summary. currentStepIndex moves forward as steps pass
 * and returns to 0 only through reset(), which also rebuilds the steps and clears the flags.
 */
package com.fenvelor.diagnostics;

import android.os.Handler;
import android.os.Looper;

import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.bluetooth.TransportState;
import com.fenvelor.protocol.WeightPacket;
import com.fenvelor.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the step-by-step POS Connectivity Test Workflow State Machine.
 * Guides testers through validation phases (Bluetooth On -> Connect -> Discover GATT -> Request Detection -> Response Writing -> POS Verification).
 */
public class PosWorkflowManager implements BluetoothDeviceManager.DeviceManagerListener {
    private final BluetoothDeviceManager deviceManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum StepStatus { PENDING, IN_PROGRESS, PASS, FAIL }

    /**
     * Mutable step record; status and statusDetail are changed in place, so lists already handed
     * to listeners share these objects and see later edits.
     */
    public static class WorkflowStep {
        public final int stepNumber;
        public final String title;
        public final String instruction;
        public StepStatus status;
        public String statusDetail;

        public WorkflowStep(int stepNumber, String title, String instruction) {
            this.stepNumber = stepNumber;
            this.title = title;
            this.instruction = instruction;
            this.status = StepStatus.PENDING;
            this.statusDetail = "Awaiting execution";
        }
    }

    /**
     * Holds 13 entries after initSteps(); the list index is stepNumber minus one, which the
     * hard-coded indices below rely on, so index 3 is step 4, Connect.
     */
    private final List<WorkflowStep> steps = new ArrayList<>();
    /**
     * Zero-based index of the step to do next, kept between 0 and 12.
     */
    private int currentStepIndex = 0;
    /**
     * requestDetected and responseConfirmed, once true, stay true until reset();
     * userConfirmedPosWeight follows the last call to setUserConfirmedPosWeight.
     */
    private boolean requestDetected = false;
    private boolean responseConfirmed = false;
    private boolean userConfirmedPosWeight = false;

    public interface WorkflowListener {
        void onWorkflowUpdated(List<WorkflowStep> steps, int currentIndex);
        void onChecklistResult(String summary);
    }

    private final List<WorkflowListener> listeners = new ArrayList<>();

    public PosWorkflowManager(BluetoothDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
        // Registers itself so connection, transmit and incoming-command events drive the steps.
        this.deviceManager.addListener(this);
        initSteps();
    }

    private void initSteps() {
        // Builds new step objects, so snapshots handed out earlier keep the old ones.
        steps.clear();
        steps.add(new WorkflowStep(1, "Turn Bluetooth ON", "Verify host Bluetooth adapter is enabled."));
        steps.add(new WorkflowStep(2, "Start BLE Scan", "Scan for the target authorized POS or scale peripheral."));
        steps.add(new WorkflowStep(3, "Select Authorized Device", "Tap to select the authorized test device from scan list."));
        steps.add(new WorkflowStep(4, "Connect to Device", "Establish GATT or SPP RFCOMM connection."));
        steps.add(new WorkflowStep(5, "Discover Services", "Discover primary GATT services on peripheral."));
        steps.add(new WorkflowStep(6, "Discover Characteristics", "Identify weight data characteristic and properties."));
        steps.add(new WorkflowStep(7, "Enable Notifications", "Write CCCD (0x2902) to subscribe to notifications if supported."));
        steps.add(new WorkflowStep(8, "Open POS Commodity Weighment", "On physical POS terminal, open the weighment screen."));
        steps.add(new WorkflowStep(9, "Press GET WEIGHT on POS", "Trigger weighment request on the terminal."));
        steps.add(new WorkflowStep(10, "Capture Incoming Request", "Capture exact raw request bytes transmitted by POS."));
        steps.add(new WorkflowStep(11, "Generate Weight Response", "Virtual Scale generates configured weight packet (26.000 kg)."));
        steps.add(new WorkflowStep(12, "Transmit Weight Packet", "Send weight packet over Bluetooth API."));
        steps.add(new WorkflowStep(13, "Verify POS Received Weight", "Confirm the POS screen displays 26.000 kg correctly."));
        
        currentStepIndex = 0;
    }

    public void addListener(WorkflowListener listener) {
        // Null and duplicates are ignored. A new listener gets the current steps at once on the
        // caller's thread, without a summary; later updates arrive on the main thread.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.onWorkflowUpdated(new ArrayList<>(steps), currentStepIndex);
        }
    }

    public void removeListener(WorkflowListener listener) {
        listeners.remove(listener);
    }

    public List<WorkflowStep> getSteps() {
        return new ArrayList<>(steps);
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public void reset() {
        initSteps();
        requestDetected = false;
        responseConfirmed = false;
        userConfirmedPosWeight = false;
        notifyListeners();
    }

    public boolean verifyStep1BluetoothOn() {
        boolean enabled = PermissionUtils.isBluetoothEnabled();
        WorkflowStep step = steps.get(0);
        if (enabled) {
            step.status = StepStatus.PASS;
            step.statusDetail = "Bluetooth adapter is ON";
            // Math.max keeps a rerun from moving the index back after later steps passed; a
            // failure leaves the index alone.
            currentStepIndex = Math.max(currentStepIndex, 1);
        } else {
            step.status = StepStatus.FAIL;
            step.statusDetail = "Bluetooth adapter is DISABLED. Please enable Bluetooth.";
        }
        notifyListeners();
        return enabled;
    }

    public void markStepStatus(int index, StepStatus status, String detail) {
        // Out-of-range indices are ignored without notifying anyone.
        if (index < 0 || index >= steps.size()) return;
        WorkflowStep s = steps.get(index);
        s.status = status;
        s.statusDetail = detail;
        // Only a PASS on the current step advances: with the index at 3, passing 3 moves it to 4,
        // while passing 5 leaves it at 3. The index stops at 12.
        if (status == StepStatus.PASS && index == currentStepIndex) {
            currentStepIndex = Math.min(steps.size() - 1, index + 1);
        }
        notifyListeners();
    }

    public void setUserConfirmedPosWeight(boolean confirmed) {
        this.userConfirmedPosWeight = confirmed;
        // Writes step 13 directly rather than through markStepStatus, so currentStepIndex does not
        // change.
        WorkflowStep step = steps.get(12);
        if (confirmed) {
            step.status = StepStatus.PASS;
            step.statusDetail = "User verified: POS terminal received and displayed 26.000 kg correctly.";
        } else {
            step.status = StepStatus.FAIL;
            step.statusDetail = "User reported: Weight did not appear on POS terminal.";
        }
        notifyListeners();
    }

    /**
     * Only steps 1, 4 and 5 and the three flags are reported. Any status other than PASS,
     * including PENDING, is printed as FAIL.
     */
    public String generateChecklistSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("TEST RESULT AUDIT:\n");
        sb.append("Bluetooth:         ").append(steps.get(0).status == StepStatus.PASS ? "PASS" : "FAIL").append("\n");
        sb.append("Connection:        ").append(steps.get(3).status == StepStatus.PASS ? "PASS" : "FAIL").append("\n");
        sb.append("GATT Discovery:    ").append(steps.get(4).status == StepStatus.PASS ? "PASS" : "FAIL").append("\n");
        sb.append("Request Detected:  ").append(requestDetected ? "PASS" : "FAIL / NONE DETECTED").append("\n");
        sb.append("Response Sent:     ").append(responseConfirmed ? "PASS (Bluetooth API Confirmed)" : "FAIL / PENDING").append("\n");
        sb.append("POS Displayed Wt:  ").append(userConfirmedPosWeight ? "USER CONFIRMED (26.000 kg)" : "PENDING USER CONFIRMATION").append("\n");
        return sb.toString();
    }

    // --- BluetoothDeviceManager Listener Callbacks ---

    @Override
    public void onConnectionStateChanged(TransportState state, String message, String deviceName) {
        // Only CONNECTED and ERROR change steps; other states are ignored. With the index at 3,
        // the two marks move it 3 to 4, then 4 to 5, and step 5 passes on the CONNECTED event
        // itself.
        if (state == TransportState.CONNECTED) {
            markStepStatus(3, StepStatus.PASS, "Connected to: " + deviceName);
            markStepStatus(4, StepStatus.PASS, "GATT Services available");
        } else if (state == TransportState.ERROR) {
            markStepStatus(3, StepStatus.FAIL, "Connection failed: " + message);
        }
    }

    @Override
    public void onPacketTransmitted(WeightPacket packet, boolean success) {
        // Steps 11 and 12 pass together on success; a failure marks only step 12 and leaves
        // responseConfirmed as it was.
        if (success) {
            responseConfirmed = true;
            markStepStatus(10, StepStatus.PASS, "Weight packet generated: " + packet.getFormattedAscii().trim());
            markStepStatus(11, StepStatus.PASS, "TRANSMISSION SUCCESS confirmed by Bluetooth API");
        } else {
            markStepStatus(11, StepStatus.FAIL, "Transmission failed or unacknowledged by remote device");
        }
    }

    @Override
    public void onIncomingCommandReceived(String commandStr) {
        requestDetected = true;
        // Marks steps 9 and 10 together, so an index at 8 ends at 10; the command text is quoted
        // as received.
        markStepStatus(8, StepStatus.PASS, "POS poll command intercepted");
        markStepStatus(9, StepStatus.PASS, "Captured incoming request: '" + commandStr + "'");
    }

    private void notifyListeners() {
        mainHandler.post(() -> {
            // The listener list is copied so a listener can remove itself during delivery; each
            // listener gets a fresh step-list copy and a summary built when the post runs.
            for (WorkflowListener l : new ArrayList<>(listeners)) {
                l.onWorkflowUpdated(new ArrayList<>(steps), currentStepIndex);
                l.onChecklistResult(generateChecklistSummary());
            }
        });
    }
}
