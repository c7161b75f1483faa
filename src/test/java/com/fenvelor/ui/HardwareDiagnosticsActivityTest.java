/*
 * Drives the hardware diagnostics hub end to end under Robolectric. Bluetooth and BLE are switched
 * on in the shadows and a licence holding HARDWARE_DIAGNOSTICS is seeded; then the main screen's
 * button is clicked and the hub is built from the intent it started. The test then checks the
 * capability labels, switches the audit panel between the two user profiles, runs the permission
 * audit dialog and its permission request, and confirms that each tool launcher and Back behave as
 * expected.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.security.Feature;
import com.fenvelor.utils.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HardwareDiagnosticsActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears singleton state so that a licence seeded by an earlier test does not carry into
        // this one.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void hubFromMainShowsCapabilitiesAuditPermissionsAndOpensEachTool() {
        // Without this feature in the licence, the main button shows the feature-not-available
        // dialog instead of starting the hub, as LicenseGatesTest shows.
        TestSupport.seedActiveLicense(Feature.HARDWARE_DIAGNOSTICS);
        // The hub's "Bluetooth Enabled" and "BLE" labels read these shadow settings, so both YES
        // assertions depend on these two lines.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHwDiagnostic).performClick();
        Intent hubIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(HardwareDiagnosticsActivity.class.getName(), hubIntent.getComponent().getClassName());

        // The hub is built from the popped intent, so it receives exactly what MainActivity sent.
        HardwareDiagnosticsActivity hub = Robolectric.buildActivity(HardwareDiagnosticsActivity.class, hubIntent).setup().get();
        // Only the suffix is checked, and it depends on the SDK level that Robolectric emulates
        // for this run.
        assertTrue(text(hub, R.id.tvDiagAndroidVer).endsWith("(API 35)"));
        assertEquals("Bluetooth Enabled: YES", text(hub, R.id.tvDiagBtEnabled));
        assertEquals("BLE: YES", text(hub, R.id.tvDiagBle));
        assertEquals("AUTHORIZED & COMPLIANT", text(hub, R.id.tvAuditStatusBadge));
        // Only the prefix is fixed, because the rest of the session text comes from the seeded
        // licence's timing.
        assertTrue(text(hub, R.id.tvAuditExpiry).startsWith("Profile: User A | Session: "));

        // Each profile button rewrites the expiry and advisory lines; the checks stop at the
        // session's leading unit so that exact remaining minutes do not matter.
        hub.findViewById(R.id.btnAuthUserB).performClick();
        assertTrue(text(hub, R.id.tvAuditExpiry).startsWith("Profile: User B | Session: 29d"));
        assertEquals("All security credentials validated for User B.", text(hub, R.id.tvAuditAdvisory));
        hub.findViewById(R.id.btnAuthUserA).performClick();
        assertTrue(text(hub, R.id.tvAuditExpiry).startsWith("Profile: User A | Session: 11h"));

        // Only CONNECT is granted, so the audit reports exactly one GRANTED line, listed in the
        // order SCAN, CONNECT, ADVERTISE.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        hub.findViewById(R.id.btnPermissionAudit).performClick();
        // Runs the posted work so that the audit dialog is showing before its message view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String audit = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("BLUETOOTH_SCAN: MISSING\nBLUETOOTH_CONNECT: GRANTED\nBLUETOOTH_ADVERTISE: MISSING", audit);
        // The audit also requests the full required set, including the permission already granted.
        assertArrayEquals(PermissionUtils.getRequiredPermissions(), shadowOf(hub).getLastRequestedPermission().requestedPermissions);

        // These two arrays are parallel: launchers[i] must start screens[i], so reordering one
        // without the other breaks the loop.
        int[] launchers = {R.id.btnLaunchBleScanner, R.id.btnLaunchGattExplorer, R.id.btnLaunchPosWorkflow, R.id.btnLaunchReport};
        Class<?>[] screens = {BleScannerActivity.class, GattExplorerActivity.class, PosWorkflowActivity.class, DiagnosticReportActivity.class};
        for (int i = 0; i < launchers.length; i++) {
            hub.findViewById(launchers[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        hub.findViewById(R.id.btnBack).performClick();
        assertTrue(hub.isFinishing());
    }

    /**
     * Reads the text of a view; an id that does not refer to a TextView fails with
     * ClassCastException.
     */
    private static String text(HardwareDiagnosticsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
