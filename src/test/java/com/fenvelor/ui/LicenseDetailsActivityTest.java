/*
 * Tests the licence details screen and the licence status shown by the main and Settings screens,
 * against a local stub server that refuses every request. setUp wires the fresh LicenseManager to
 * that server through HttpLicenseApi, so activation and validation both end in refusals whose
 * status codes and bodies can be inspected. Server calls finish off the main thread, so tests poll
 * with await, which keeps idling the main looper until a toast or other condition appears. Status
 * tests write licences straight into LicenseCache and rebuild activities, because each screen
 * reads the status when it is set up.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.security.Feature;
import com.fenvelor.security.HttpLicenseApi;
import com.fenvelor.security.License;
import com.fenvelor.security.LicenseCache;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.LicenseStatus;
import com.fenvelor.stubs.RefusingLicenseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LicenseDetailsActivityTest {

    /**
     * One hour in milliseconds, the unit for every licence timestamp built below.
     */
    private static final long HOUR = 60L * 60 * 1000;
    private RefusingLicenseServer server;
    private LicenseManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // A new server for each test keeps requestCount, lastPath and lastBody limited to that
        // test; tearDown closes it.
        server = new RefusingLicenseServer();
        manager = LicenseManager.getInstance(TestSupport.context());
        // This runs after resetSingletons, so the stub API is installed on the instance that the
        // activities will obtain.
        manager.getRepository().setLicenseApi(new HttpLicenseApi(server.baseUrl()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void activateSendsKeyAndInstallationIdAndShowsTheRefusal() throws Exception {
        LicenseDetailsActivity activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        EditText key = activity.findViewById(R.id.etLicenseKey);
        // A whitespace-only key is rejected locally with a field error and sends nothing, which is
        // why requestCount is 1 after the second attempt.
        key.setText("   ");
        activity.findViewById(R.id.btnActivateLicense).performClick();
        assertEquals("Please enter a license key", key.getError().toString());

        // The surrounding spaces are trimmed before sending, as the licenseKey check on the body
        // confirms.
        key.setText(" KEY-TYPED-BY-USER ");
        activity.findViewById(R.id.btnActivateLicense).performClick();
        // The button is disabled while the request is in flight and re-enabled once the refusal
        // arrives.
        assertFalse(activity.findViewById(R.id.btnActivateLicense).isEnabled());
        String toast = awaitToast("Activation Failed");

        // Only the prefix is asserted, because the remainder is whatever error text the stub
        // server returns.
        assertTrue(toast, toast.startsWith("Activation Failed (403): Server error (403): "));
        assertEquals(1, server.requestCount());
        assertEquals("/api/v1/license/activate", server.lastPath());
        JSONObject body = new JSONObject(server.lastBody());
        assertEquals("KEY-TYPED-BY-USER", body.getString("licenseKey"));
        assertEquals(manager.getInstallationId(), body.getString("installationId"));
        assertEquals("NOT ACTIVATED", text(activity, R.id.tvLicenseStatusBadge));
        assertTrue(activity.findViewById(R.id.btnActivateLicense).isEnabled());
        // A refused activation leaves no active licence and no badge change.
        assertNull(manager.getActiveLicense());
    }

    @Test
    public void validateOnlineReportsNoLicenceThenFallsBackOfflineWhenRefused() throws Exception {
        LicenseDetailsActivity activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        activity.findViewById(R.id.btnValidateOnline).performClick();
        assertEquals("Server validation finished: No license installed to validate.", awaitToast("Server validation"));
        // With nothing cached, validation ends before any request is made.
        assertEquals(0, server.requestCount());

        // Cached licence whose offline grace lease has ended: only the offline check denies it.
        long now = System.currentTimeMillis();
        // Expires in 24 h, grace ended 1 h ago, no IP restriction, every feature granted.
        License lic = license(now, now + 24 * HOUR, now - HOUR, false, "", EnumSet.allOf(Feature.class));
        new LicenseCache(activity).saveLicense(lic, now);
        activity.findViewById(R.id.btnValidateOnline).performClick();
        // The server refuses the validate call, so the message comes from the offline check of the
        // cached licence.
        String toast = awaitToast("Server validation finished: Offline");

        assertEquals("Server validation finished: Offline grace period expired. Server validation required.", toast);
        // The request is still sent and carries the licence id and installation id before the
        // fallback happens.
        assertEquals("/api/v1/license/validate", server.lastPath());
        JSONObject body = new JSONObject(server.lastBody());
        assertEquals("LIC-PANEL-7", body.getString("licenseId"));
        assertEquals(manager.getInstallationId(), body.getString("installationId"));
    }

    @Test
    public void clearLicenceRemoveEmptiesTheCache() {
        TestSupport.seedActiveLicense();
        LicenseDetailsActivity activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        assertEquals("ACTIVE", text(activity, R.id.tvLicenseStatusBadge));

        activity.findViewById(R.id.btnClearLicense).performClick();
        // The removal happens only when the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the UI refresh and the toast that follow the removal run before they are checked.
        ShadowLooper.idleMainLooper();

        assertNull(new LicenseCache(activity).getLicense());
        assertEquals("NOT ACTIVATED", text(activity, R.id.tvLicenseStatusBadge));
        assertEquals("No Active License", text(activity, R.id.tvLicenseId));
        assertEquals("License removed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyInstallationIdPutsItOnTheClipboard() {
        LicenseDetailsActivity activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        activity.findViewById(R.id.btnCopyInstallationId).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String id = manager.getInstallationId();
        // The generated installation id carries this prefix, and the same value must appear on the
        // clipboard and on screen.
        assertTrue(id.startsWith("VS-"));
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(id, text(activity, R.id.tvInstallationId));
        assertEquals("Installation ID copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusPanelMainCardAndSettingsAuditShowTheCachedLicence() {
        long now = System.currentTimeMillis();
        Context ctx = TestSupport.context();
        manager.getRepository().setSimulatedHostIp("10.20.30.40");
        // 50 h is shown as "2d 2h" and the grace of 5 h as "5h 0m"; the extra 30 s keeps both from
        // rounding down by a unit while the test runs.
        License lic = license(now, now + 50 * HOUR + 30_000, now + 5 * HOUR + 30_000, true, "10.20.0.0/16",
                EnumSet.of(Feature.BLE_SCALE, Feature.PACKET_LOGS));
        new LicenseCache(ctx).saveLicense(lic, now);

        LicenseDetailsActivity activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        TextView badge = activity.findViewById(R.id.tvLicenseStatusBadge);
        assertEquals("ACTIVE", badge.getText().toString());
        // Each status has its own badge colour: green for ACTIVE, red for NETWORK_MISMATCH and
        // amber for GRACE MODE.
        assertEquals(Color.parseColor("#00E676"), badge.getCurrentTextColor());
        assertEquals("License ID: LIC-PANEL-7", text(activity, R.id.tvLicenseId));
        assertEquals("2d 2h", text(activity, R.id.tvLicenseExpiresRemaining));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Created is now minus one hour, from the license helper; dates are formatted in the
        // default time zone with this pattern.
        assertEquals("Created: " + format.format(new Date(now - HOUR)), text(activity, R.id.tvCreatedDate));
        assertEquals("Expires: " + format.format(new Date(now + 50 * HOUR + 30_000)), text(activity, R.id.tvExpiresDate));
        assertEquals("Last Server Validation: " + format.format(new Date(now)), text(activity, R.id.tvLastValidated));
        assertEquals("Offline Grace: Active (5h 0m remaining)", text(activity, R.id.tvOfflineGrace));
        assertEquals("Network Restriction: ENABLED (Allowed: 10.20.0.0/16, Host IP: 10.20.30.40)",
                text(activity, R.id.tvNetworkRestriction));
        // Only BLE_SCALE and PACKET_LOGS are granted, so the POS emulator row shows the cross and
        // UNLICENSED.
        assertEquals("✓ BLE SCALE (Peripheral / GATT Server)", text(activity, R.id.featBleScale));
        assertEquals("✓ PACKET LOGS & DEBUGGER", text(activity, R.id.featPacketLogs));
        assertEquals("✗ POS TERMINAL EMULATOR (UNLICENSED)", text(activity, R.id.featPosEmulator));
        assertEquals("ACTIVE", otherScreenBadges());

        // The same licence seen from a network outside its range.
        manager.getRepository().setSimulatedHostIp("192.168.1.5");
        activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        badge = activity.findViewById(R.id.tvLicenseStatusBadge);
        assertEquals("NETWORK_MISMATCH", badge.getText().toString());
        assertEquals(Color.parseColor("#FF1744"), badge.getCurrentTextColor());
        assertEquals("NETWORK_MISMATCH", otherScreenBadges());

        // No online check for over 12 hours: the licence runs on its offline grace.
        manager.getRepository().setSimulatedHostIp("10.20.30.40");
        // Writes into the cache's preferences directly, to age the last online check to 13 h ago
        // while the grace lease still runs until now plus 5 h.
        ctx.getSharedPreferences("vs_license_cache_prefs", Context.MODE_PRIVATE).edit()
                .putLong("vs_last_online_check", now - 13 * HOUR).commit();
        activity = Robolectric.buildActivity(LicenseDetailsActivity.class).setup().get();
        badge = activity.findViewById(R.id.tvLicenseStatusBadge);
        assertEquals("GRACE MODE", badge.getText().toString());
        assertEquals(Color.parseColor("#FFB300"), badge.getCurrentTextColor());
        // The main card and Settings show "GRACE", while the details screen shows "GRACE MODE".
        assertEquals("GRACE", otherScreenBadges());
    }

    @Test
    public void settingsUserButtonsSendTheirKeysAndShowTheActivationError() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each Settings user button sends its own fixed key through the same activation call,
        // which the stub refuses.
        settings.findViewById(R.id.btnSettingsUserA).performClick();
        String toast = awaitToast("Activation Error");
        assertTrue(toast, toast.startsWith("Activation Error: Server error (403): "));
        assertEquals("VS-USERA-12H-KEY", new JSONObject(server.lastBody()).getString("licenseKey"));

        settings.findViewById(R.id.btnSettingsUserB).performClick();
        // awaitToast cannot be used here because the second toast has the same prefix as the
        // first, so this waits on both counts instead.
        await(() -> server.requestCount() == 2 && ShadowToast.shownToastCount() == 2);
        assertEquals("VS-USERB-30D-KEY", new JSONObject(server.lastBody()).getString("licenseKey"));
        assertEquals("NOT ACTIVATED", text(settings, R.id.tvSettingsAuditBadge));
        assertNull(manager.getActiveLicense());
    }

    /** Badges of the main screen's licence card and the Settings audit panel, which must agree. */
    private static String otherScreenBadges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String card = text(main, R.id.tvLicenseCardBadge);
        // The agreement is asserted inside the helper, so every call checks both screens.
        assertEquals(card, text(settings, R.id.tvSettingsAuditBadge));
        return card;
    }

    private License license(long now, long expiresAt, long graceUntil, boolean ipRestricted,
                            String network, EnumSet<Feature> features) {
        // Fixed id, bound to this installation, status ACTIVE, created one hour before now; the
        // last two timestamps are both now.
        return new License("LIC-PANEL-7", manager.getInstallationId(), "Shop One", "Till 3", LicenseStatus.ACTIVE,
                now - HOUR, expiresAt, "", network, ipRestricted, graceUntil, now, now, features);
    }

    /**
     * Waits until the newest toast starts with the prefix, then returns its full text.
     */
    private static String awaitToast(String prefix) throws InterruptedException {
        await(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith(prefix);
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the deadline, so a condition that already holds returns
        // without idling.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs main-thread tasks that background work has posted; without this, toasts from
            // server callbacks would never appear.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
