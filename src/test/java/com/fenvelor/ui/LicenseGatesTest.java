/*
 * Checks every licence gate on the main, Settings, Debug and Emulator screens from both sides.
 * With no licence, each gate shows a FEATURE NOT AVAILABLE dialog whose Manage License button
 * opens LicenseDetailsActivity. With a licence holding the needed feature, each gate lets its
 * action through to the next check or screen. Debug and Emulator apply their gate as they are
 * created and finish when refused, while Settings applies its gate on save and stays open.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.security.Feature;
import com.fenvelor.security.LicenseCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseGatesTest {

    /**
     * Main-screen buttons that are refused without a licence; all are clicked in turn on one
     * activity.
     */
    private static final int[] MAIN_GATES = {R.id.btnConnectDevice, R.id.btnDebugLogs, R.id.btnEmulator,
            R.id.btnHwDiagnostic, R.id.btnSendWeight};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void withoutALicenceEachGateShowsFeatureNotAvailableWithManageLicense() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int button : MAIN_GATES) {
            main.findViewById(button).performClick();
            // Each dialog is closed through Manage License before the next click, so
            // getLatestDialog reads the dialog from the newest gate.
            manageLicenseOpensDetails(main);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // In Settings, the save action is gated rather than the screen itself.
        settings.findViewById(R.id.btnSaveSettings).performClick();
        manageLicenseOpensDetails(settings);
        assertFalse(settings.isFinishing());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // No click is needed here: this screen's gate runs during setup and shows the dialog at
        // once.
        manageLicenseOpensDetails(debug);
        assertTrue(debug.isFinishing());
        EmulatorActivity emulator = Robolectric.buildActivity(EmulatorActivity.class).setup().get();
        manageLicenseOpensDetails(emulator);
        assertTrue(emulator.isFinishing());
    }

    @Test
    public void withALicenceHoldingTheFeatureEachGateGoesOn() {
        // Each row holds a button id, the feature it requires and the screen it should start.
        Object[][] mainGates = {
                {R.id.btnConnectDevice, Feature.CLASSIC_SPP, ConnectionActivity.class},
                {R.id.btnDebugLogs, Feature.PACKET_LOGS, DebugActivity.class},
                {R.id.btnEmulator, Feature.POS_EMULATOR, EmulatorActivity.class},
                {R.id.btnHwDiagnostic, Feature.HARDWARE_DIAGNOSTICS, HardwareDiagnosticsActivity.class}};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Object[] gate : mainGates) {
            // A licence holding only this row's feature is seeded before each click, so each gate
            // is shown to need just its own feature.
            TestSupport.seedActiveLicense((Feature) gate[1]);
            main.findViewById((Integer) gate[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) gate[2]).getName(), next.getComponent().getClassName());
        }
        TestSupport.seedActiveLicense(Feature.BLE_SCALE);
        main.findViewById(R.id.btnSendWeight).performClick();
        // With BLE_SCALE held, Send Weight passes the licence check and stops at the connection
        // check instead; hasText finds that message anywhere in the view tree.
        ShadowLooper.idleMainLooper();
        assertTrue(hasText(main.getWindow().getDecorView(), "Cannot send: No POS terminal or Bluetooth device connected."));

        TestSupport.seedActiveLicense(Feature.PROTOCOL_CONFIGURATION);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnSaveSettings).performClick();
        assertEquals("Settings saved successfully", ShadowToast.getTextOfLatestToast());
        // A permitted save shows the confirmation toast and closes Settings.
        assertTrue(settings.isFinishing());

        TestSupport.seedActiveLicense(Feature.PACKET_LOGS);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The log adapter is attached only once the gate has let the screen continue.
        assertNotNull(((RecyclerView) debug.findViewById(R.id.rvPacketLogs)).getAdapter());
        TestSupport.seedActiveLicense(Feature.POS_EMULATOR);
        EmulatorActivity emulator = Robolectric.buildActivity(EmulatorActivity.class).setup().get();
        emulator.findViewById(R.id.btnGetWeight).performClick();
        // This toast shows that the emulator's button reached its own connection check instead of
        // the licence dialog.
        assertEquals("Connect POS first", ShadowToast.getTextOfLatestToast());
        assertFalse(debug.isFinishing() || emulator.isFinishing());
        // Confirms that no gate in this test opened a dialog of any kind.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The latest dialog is FEATURE NOT AVAILABLE, and its Manage License opens LicenseDetailsActivity. */
    private static void manageLicenseOpensDetails(Activity activity) {
        // This is cast to the androidx AlertDialog, so the gate dialog must be built with
        // appcompat, and its title is found under the appcompat id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("FEATURE NOT AVAILABLE", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's dismissal and activity start before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A depth-first search of the view tree; contentEquals compares the CharSequence, so styled
     * text still matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
