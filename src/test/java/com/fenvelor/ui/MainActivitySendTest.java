/*
 * Exercises the main screen's Send Weight flow one check at a time: the licence gate, the scale
 * capacity limit, the connection check, then real transmission through the mock transport to a
 * virtual POS, including the debounce and the tare. A second test confirms that gated navigation
 * buttons start nothing until a licence is seeded, while Settings and License open directly. The
 * helpers read the current dialog's message and the newest snackbar by walking the decor view.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.emulator.VirtualPosEmulator;
import com.fenvelor.security.Feature;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySendTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void sendWeightRunsItsChecksInOrder() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View send = activity.findViewById(R.id.btnSendWeight);

        send.performClick();
        // With no licence, Send Weight shows the licence dialog and goes no further.
        assertTrue(dialogMessage().contains("'Send Weight' requires an authorized license"));

        TestSupport.seedActiveLicense(Feature.BLE_SCALE);
        // Keys 1, 5, 1 enter 151, which is above the 150.000 capacity, so the send is rejected
        // before any connection check.
        for (int key : new int[]{R.id.key1, R.id.key5, R.id.key1}) activity.findViewById(key).performClick();
        send.performClick();
        assertEquals("Weight (151.000) exceeds maximum scale capacity (150.000).", snackbarText(activity));

        // Clear followed by 7 leaves 7, which is within capacity, so the next press reaches the
        // connection check.
        activity.findViewById(R.id.keyClear).performClick();
        activity.findViewById(R.id.key7).performClick();
        Thread.sleep(310); // past the 300 ms debounce, which reads the wall clock
        send.performClick();
        assertEquals("Cannot send: No POS terminal or Bluetooth device connected.", snackbarText(activity));

        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(activity);
        // Switching to MOCK and reconfiguring makes the manager use its mock transport, which the
        // virtual POS then connects to.
        manager.getSettingsRepository().setConnectionMode("MOCK");
        manager.reconfigureActiveTransport();
        new VirtualPosEmulator(manager).connectPos();
        List<String> received = new ArrayList<>();
        // Records every frame that reaches the emulator side, as text.
        manager.getMockTransport().addEmulatorReceiver(data -> received.add(new String(data)));
        // Advances the looper clock by 300 ms, so connection work posted with delays up to that
        // runs first.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(310);
        send.performClick();
        send.performClick(); // a second press within 300 ms is dropped
        assertEquals("Transmitted: 7.000 kg", snackbarText(activity));
        // Only one frame arrives despite the two presses; the frame is ST, GS, the signed weight
        // to three decimals, kg, then CRLF.
        assertEquals(Arrays.asList("ST,GS,+7.000kg\r\n"), received);

        // Enter 42.2 and tare it, then enter 60.5; the net is 60.5 − 42.2 = 18.3, which is sent
        // with NT instead of GS.
        int[] keys = {R.id.keyClear, R.id.key4, R.id.key2, R.id.keyDot, R.id.key2, R.id.btnTare,
                R.id.keyClear, R.id.key6, R.id.key0, R.id.keyDot, R.id.key5};
        for (int key : keys) activity.findViewById(key).performClick();
        Thread.sleep(310);
        send.performClick();
        assertEquals("Transmitted: 18.300 kg", snackbarText(activity));
        assertEquals("ST,NT,+18.300kg\r\n", received.get(1));
    }

    @Test
    public void navigationButtonsOpenTheirScreensThroughTheirGates() {
        // Granting every required permission leaves the licence as the only thing that can hold
        // these buttons back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] gated = {R.id.btnConnectDevice, R.id.btnDebugLogs, R.id.btnEmulator, R.id.btnHwDiagnostic};
        Class<?>[] screens = {ConnectionActivity.class, DebugActivity.class, EmulatorActivity.class, HardwareDiagnosticsActivity.class};
        for (int button : gated) {
            activity.findViewById(button).performClick();
            assertTrue(dialogMessage().contains("requires an authorized license"));
            // A refused gate starts no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Settings and License have no gate and open at once.
        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnLicense).performClick();
        assertEquals(LicenseDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A licence seeded with no feature argument is enough for all four gates here.
        TestSupport.seedActiveLicense();
        for (int i = 0; i < gated.length; i++) {
            activity.findViewById(gated[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    /** The message of the dialog now showing, which is then dismissed. */
    static String dialogMessage() {
        // Runs posted work so the dialog is showing; it is dismissed before its text is returned,
        // so no dialog stays open for later checks.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the newest snackbar on the screen. */
    static String snackbarText(Activity activity) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the previous snackbar animates out
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Returns the last match in tree order, or null when no snackbar text is on screen.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collect(View v, List<String> texts) {
        // Snackbar text is found by Material's snackbar_text id.
        if (v.getId() == com.google.android.material.R.id.snackbar_text) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
