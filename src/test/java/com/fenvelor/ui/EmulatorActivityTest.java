/*
 * Exercises the POS terminal emulator screen against the shared device manager's scale. The first
 * test covers a locked launch without a license, then connect, weight request, simulated response,
 * malformed packet injection, log clearing and disconnect. The second test covers the timed demo.
 * Each click call also runs 300 ms of main-looper time, so the demo test's times count from the
 * press and include that first 300 ms.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.scale.FenveLor;
import com.fenvelor.storage.SettingsRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmulatorActivityTest {

    /**
     * Set by each test before click or text is used.
     */
    private EmulatorActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void posEmulatorConnectsPollsInjectsClearsAndDisconnects() {
        Robolectric.buildActivity(EmulatorActivity.class).setup();
        assertTrue(MainActivitySendTest.dialogMessage().startsWith("POS Terminal Emulator is locked."));

        TestSupport.seedActiveLicense();
        activity = Robolectric.buildActivity(EmulatorActivity.class).setup().get();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(activity);
        SettingsRepository settings = manager.getSettingsRepository();
        settings.setSendOnRequest(false); // the reply must come from the request match
        FenveLor scale = manager.getFenveLor();
        scale.setDirectWeight(12.5);
        // Unstable and net mode before connecting give the US and NT fields and the "UNSTABLE NET"
        // status checked below.
        scale.setStable(false);
        // Each toggleMode call flips the mode: here it gives NET, and the second call later
        // returns it to GROSS.
        scale.toggleMode();

        click(R.id.btnConnectPos);
        // Connecting from this screen switches the connection mode to MOCK.
        assertEquals("MOCK", settings.getConnectionMode());
        assertEquals("CONNECTED", text(R.id.tvPosConnBadge));
        assertEquals("DISCONNECT POS", text(R.id.btnConnectPos));
        assertTrue(manager.isConnected());

        click(R.id.btnGetWeight);
        assertEquals("12.500", text(R.id.tvPosWeightDisplay));
        assertEquals("UNSTABLE NET", text(R.id.tvPosStatusMessage));
        // The raw line shows CR and LF as visible backslash text and the weight with three
        // decimals, so 12.5 reads +12.500kg.
        assertEquals("Raw: US,NT,+12.500kg\\r\\n", text(R.id.tvPosRawPacket));

        scale.setDirectWeight(3.25);
        scale.setStable(true);
        scale.toggleMode();
        click(R.id.btnSendResponse);
        assertEquals("Simulated Scale Response Sent", ShadowToast.getTextOfLatestToast());
        assertEquals("3.250", text(R.id.tvPosWeightDisplay));
        assertEquals("STABLE GROSS", text(R.id.tvPosStatusMessage));

        click(R.id.btnInjectMalformed);
        assertEquals("ERR", text(R.id.tvPosWeightDisplay));
        // The malformed packet shows ERR as the weight, and its own text with escaped CR LF in the
        // status.
        assertEquals("ERROR: Unrecognized packet format: ERR,???,MALFORMED_DATA\\r\\n", text(R.id.tvPosStatusMessage));

        click(R.id.btnClearPosLog);
        assertEquals("---.---", text(R.id.tvPosWeightDisplay));
        assertEquals("Log cleared. Press [GET WEIGHT]", text(R.id.tvPosStatusMessage));
        assertEquals("Raw: [Log cleared]", text(R.id.tvPosRawPacket));
        assertEquals("Log reset.", text(R.id.tvDemoStepLog));

        // The same button toggles, so a second press disconnects the manager.
        click(R.id.btnConnectPos);
        assertEquals("DISCONNECTED", text(R.id.tvPosConnBadge));
        assertEquals("CONNECT POS", text(R.id.btnConnectPos));
        assertFalse(manager.isConnected());
    }

    @Test
    public void runDemoShowsTwentySixKilogramsWithinItsSteps() {
        // No weight or mode is set here; the demo sets 26.000 kg itself.
        TestSupport.seedActiveLicense();
        activity = Robolectric.buildActivity(EmulatorActivity.class).setup().get();
        click(R.id.btnRunDemo); // 300 ms
        assertEquals("▶ Step 1: Setting Weight\nConfiguring Virtual Scale to 26.000 kg (STABLE)...", text(R.id.tvDemoStepLog));
        // At 1 s after the press the POS is connected but no weight has been read yet, so the
        // display shows 0.000.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(700));
        assertTrue(text(R.id.tvDemoStepLog).startsWith("▶ Step 2: Connecting POS"));
        assertEquals("CONNECTED", text(R.id.tvPosConnBadge));
        assertEquals("0.000", text(R.id.tvPosWeightDisplay));
        // By 2.6 s the demo has read the weight; step 3 falls between the checks and is not
        // asserted.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1600)); // 2.6 s after the press
        assertEquals("26.000", text(R.id.tvPosWeightDisplay));
        assertEquals("STABLE GROSS", text(R.id.tvPosStatusMessage));
        assertTrue(text(R.id.tvDemoStepLog).startsWith("▶ Step 4: Weighment Verified"));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // the loopback connects 300 ms after CONNECT POS; every other step only needs the posts run
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(300));
    }

    /**
     * Casts to TextView, so ids of other views fail with ClassCastException.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
