/*
 * Fills the shared log with one BLE RX packet, one MOCK TX packet and one plain info line, and
 * saves a target device. It then opens the diagnostic report screen and checks its text sections,
 * clipboard copy, plain-text export and JSON export. The info line must not appear in the report's
 * packet section or in the JSON packet array. The JSON date must name the same instant as its
 * timestamp, written in UTC.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticReportActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        AppLogger.clear();
    }

    @Test
    public void reportShowsHostAuditTargetAndPacketsAndCopiesAndExportsBothFormats() throws Exception {
        Context app = TestSupport.context();
        // The report shows the name and address written here, as the assertion on the target lines
        // checks.
        SettingsRepository settings = new SettingsRepository(app);
        settings.setTargetDeviceName("Bench Scale");
        settings.setTargetDeviceAddress("AA:BB:CC:DD:EE:03");
        // The RX entry carries a characteristic UUID, which the report prints after the transport;
        // the TX entry has none, so its line goes straight to the length.
        AppLogger.logRx(AppLogger.TransportType.BLE, null, "0000fff1-0000-1000-8000-00805f9b34fb", "GET", "GET".getBytes(StandardCharsets.US_ASCII));
        AppLogger.logTx(AppLogger.TransportType.MOCK, "ST,GS,+26.000kg", "ST,GS,+26.000kg".getBytes(StandardCharsets.US_ASCII));
        // Not a packet, so it must be left out of both the report and the JSON packet list.
        AppLogger.i("Test", "not a packet");

        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only while the activity is built and restored at once, so
        // later code and other tests see the original default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        DiagnosticReportActivity activity = Robolectric.buildActivity(DiagnosticReportActivity.class).setup().get();
        TimeZone.setDefault(zone);
        String report = ((TextView) activity.findViewById(R.id.tvReportContent)).getText().toString();
        assertTrue(report.contains("--- 1. LOCAL ANDROID HOST ENVIRONMENT ---\n"));
        assertTrue(report.contains("(API 35)\n"));
        assertTrue(report.contains("Operator Profile:   User A\n"));
        assertTrue(report.contains("Compliance Status:  AUTHORIZED & COMPLIANT (Advisory Only)\n"));
        assertTrue(report.contains("Target Device Name:   Bench Scale\nTarget Device MAC:    AA:BB:CC:DD:EE:03\n"));
        // Len counts bytes: "GET" gives 3, and the TX line below gives 15 for its 15-character
        // payload.
        assertTrue(report.contains("] RX | BLE | UUID: 0000fff1-0000-1000-8000-00805f9b34fb | Len: 3 bytes\n  ASCII: GET\n  HEX:   47 45 54\n"));
        assertTrue(report.contains("] TX | MOCK | Len: 15 bytes\n  ASCII: ST,GS,+26.000kg\n"));
        assertTrue(!report.contains("not a packet"));

        activity.findViewById(R.id.btnCopyReport).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.btnExportTxt).performClick();
        // Both exports start a chooser, and the share intent is read from its EXTRA_INTENT.
        Intent txt = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", txt.getType());
        assertEquals(report, txt.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnExportJson).performClick();
        Intent json = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/json", json.getType());
        JSONObject root = new JSONObject(json.getStringExtra(Intent.EXTRA_TEXT));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date string must match the timestamp when parsed as UTC. The 2000 ms slack covers
        // the seconds-only format, while a date written in the +05:30 zone would be off by
        // 19,800,000 ms and fail.
        assertTrue(Math.abs(utc.parse(root.getString("date")).getTime() - root.getLong("timestamp")) < 2000);
        // 35 matches the "(API 35)" text checked in the report.
        assertEquals(35, root.getJSONObject("host_environment").getInt("sdk_int"));
        assertEquals("User A", root.getJSONObject("operator_access_audit").getString("operator_profile"));
        assertEquals("Bench Scale", root.getJSONObject("target_compatibility").getString("name"));
        JSONArray packets = root.getJSONArray("captured_packets");
        // Two packets, not three: the info line is dropped, and the order follows logging order,
        // RX then TX.
        assertEquals(2, packets.length());
        assertEquals("RX", packets.getJSONObject(0).getString("direction"));
        assertEquals("47 45 54", packets.getJSONObject(0).getString("hex"));
        assertEquals("TX", packets.getJSONObject(1).getString("direction"));
    }
}
