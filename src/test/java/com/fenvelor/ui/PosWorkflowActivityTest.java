/*
 * Walks the POS workflow screen through its numbered steps, using a shadowed Bluetooth adapter and
 * the manager's mock transport. Each step's badge and detail are read from the row at that
 * position in the steps container. The flow is as follows. With the radio off, step 1 fails. With
 * it enabled and the workflow reset, step 1 passes. A mock connect passes steps 4 and 5. A
 * simulated POS request passes steps 9 to 12. The user's confirmation sets step 13, and a last
 * reset returns the later steps to PENDING.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.bluetooth.BluetoothDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PosWorkflowActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void stepsFollowTheAdapterTheLinkTheTrafficAndTheUser() {
        TestSupport.seedActiveLicense();
        Context app = TestSupport.context();
        // Takes the Robolectric shadow of the system adapter so the test can switch the radio on
        // later.
        ShadowBluetoothAdapter radio = shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        PosWorkflowActivity activity = Robolectric.buildActivity(PosWorkflowActivity.class).setup().get();
        idle();
        // The radio has not been enabled, so step 1 and the audit's Bluetooth line both report
        // FAIL.
        assertEquals("FAIL", badge(activity, 1));
        assertTrue(text(activity, R.id.tvAuditChecklist).contains("Bluetooth:         FAIL"));

        radio.setEnabled(true);
        // The badge is read only after the reset, which re-runs the checks with the radio now
        // enabled.
        activity.findViewById(R.id.btnResetWorkflow).performClick();
        idle();
        assertEquals("PASS", badge(activity, 1));

        BluetoothDeviceManager devices = BluetoothDeviceManager.getInstance(app);
        // MOCK mode is set before connect so that the link goes through the mock transport, which
        // the test later uses to inject a request.
        devices.getSettingsRepository().setConnectionMode("MOCK");
        devices.connect("00:11:22:33:44:55");
        // Advancing the looper clock by 300 ms lets delayed connection work run; plain idle() runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("PASS", badge(activity, 4));
        assertEquals("PASS", badge(activity, 5));
        // Step 9 stays PENDING until the POS sends something.
        assertEquals("PENDING", badge(activity, 9));

        // The request arrives as "W" followed by CR LF; the detail for step 10 shows it without
        // the line ending.
        devices.getMockTransport().simulatePosRequest("W\r\n".getBytes(StandardCharsets.US_ASCII));
        idle();
        for (int step : new int[]{9, 10, 11, 12}) assertEquals("step " + step, "PASS", badge(activity, step));
        assertEquals("Captured incoming request: 'W'", detail(activity, 10));

        // FAIL then PASS shows that the confirmation can be changed and the last click decides
        // step 13.
        activity.findViewById(R.id.btnConfirmPosFail).performClick();
        idle();
        assertEquals("FAIL", badge(activity, 13));
        activity.findViewById(R.id.btnConfirmPosPass).performClick();
        idle();
        assertEquals("PASS", badge(activity, 13));
        // The whole audit text is compared, with its padded columns and the weight the user
        // confirmed.
        assertEquals("TEST RESULT AUDIT:\nBluetooth:         PASS\nConnection:        PASS\nGATT Discovery:    PASS\n"
                + "Request Detected:  PASS\nResponse Sent:     PASS (Bluetooth API Confirmed)\n"
                + "POS Displayed Wt:  USER CONFIRMED (26.000 kg)\n", text(activity, R.id.tvAuditChecklist));

        activity.findViewById(R.id.btnResetWorkflow).performClick();
        idle();
        assertEquals("PASS", badge(activity, 1));
        // The radio is still on, so step 1 passes again while steps 2 to 13 go back to PENDING and
        // the audit shows no request.
        for (int step = 2; step <= 13; step++) assertEquals("step " + step, "PENDING", badge(activity, step));
        assertTrue(text(activity, R.id.tvAuditChecklist).contains("Request Detected:  FAIL / NONE DETECTED"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String badge(PosWorkflowActivity activity, int step) {
        return row(activity, step, R.id.tvStepBadge);
    }

    private static String detail(PosWorkflowActivity activity, int step) {
        return row(activity, step, R.id.tvStepDetail);
    }

    /**
     * Steps are numbered from 1, so step n is child n − 1 of the container; each row holds its own
     * badge and detail views.
     */
    private static String row(PosWorkflowActivity activity, int step, int id) {
        ViewGroup steps = activity.findViewById(R.id.stepsContainer);
        return ((TextView) steps.getChildAt(step - 1).findViewById(id)).getText().toString();
    }

    private static String text(PosWorkflowActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
