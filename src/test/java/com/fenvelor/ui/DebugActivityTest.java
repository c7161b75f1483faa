/*
 * Drives the packet log screen end to end. It first opens the screen without a license to see the
 * lock dialog. It then seeds a license and runs the virtual POS emulator over the MOCK transport,
 * so real TX, RX and error entries land in the shared AppLogger. It checks each filter button,
 * copy to clipboard, share export and clear. The filter and assertRow helpers both read the
 * activity field, so they may only run after it is set, and assertRow expects the last filter to
 * have left exactly one row.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.emulator.VirtualPosEmulator;
import com.fenvelor.utils.AppLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /**
     * Set once the licensed screen is built; filter and assertRow read it, so calling them before
     * that fails with a NullPointerException.
     */
    private DebugActivity activity;

    @Before
    public void setUp() throws Exception {
        // AppLogger keeps its entries statically, so it is emptied before each test; otherwise
        // earlier entries would change the counts asserted below.
        TestSupport.resetSingletons();
        AppLogger.clear();
    }

    @Test
    public void packetLogShowsEmulatorTrafficFiltersClearsCopiesAndExports() {
        Robolectric.buildActivity(DebugActivity.class).setup();
        // Without a seeded license the screen shows a locked dialog, whose message is read through
        // MainActivitySendTest.dialogMessage().
        assertTrue(MainActivitySendTest.dialogMessage().startsWith("Packet Logs & Debugger is locked."));

        TestSupport.seedActiveLicense();
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(TestSupport.context());
        manager.getSettingsRepository().setConnectionMode("MOCK");
        manager.reconfigureActiveTransport();
        manager.getFenveLor().setDirectWeight(1.5);
        VirtualPosEmulator pos = new VirtualPosEmulator(manager);
        pos.connectPos();
        // Runs the main-looper work posted by connectPos, up to 300 ms ahead, before the screen
        // opens.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(300));

        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        pos.requestWeight(); // logged while the screen is open
        pos.injectMalformedPacket();
        // Lets the posted log updates reach the list before the count is read.
        ShadowLooper.idleMainLooper();
        // The total comes from the logger rather than a fixed number, so system lines the emulator
        // adds do not break the test; with 12 entries logged the label must read "12 entries".
        int total = AppLogger.getEntries().size();
        assertEquals(total + " entries", text(activity.findViewById(R.id.tvLogCount)));

        filter(R.id.btnFilterTx, 1);
        // The doubled backslashes in the Java literal mean the row shows CR and LF as visible
        // backslash-r and backslash-n text, while the hex line lists the raw bytes.
        assertRow("TX", "ST,GS,+1.500kg\\r\\n", "HEX: 53 54 2C 47 53 2C 2B 31 2E 35 30 30 6B 67 0D 0A");
        filter(R.id.btnFilterRx, 1);
        assertRow("RX", "GET\\r\\n", "HEX: 47 45 54 0D 0A");
        filter(R.id.btnFilterErrors, 1);
        // The error row hides both the direction and the hex line, which assertRow expresses with
        // null.
        assertRow(null, "VirtualPosEmulator: Injecting malformed test packet: 'ERR,???,MALFORMED_DATA'", null);
        // The system filter leaves two fewer rows than the total, so 12 entries show as 10; every
        // row checked below has a "source: message" text with direction and hex hidden.
        filter(R.id.btnFilterSystem, total - 2);
        RecyclerView list = activity.findViewById(R.id.rvPacketLogs);
        assertTrue(list.getChildCount() > 0);
        // getChildCount covers only the rows laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(text(list.getChildAt(i).findViewById(R.id.tvLogMessage)).contains(": "));
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.tvLogDirection).getVisibility());
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.tvLogHex).getVisibility());
        }
        filter(R.id.btnFilterAll, total);

        activity.findViewById(R.id.btnCopyLogs).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String exported = AppLogger.exportToString();
        // Export lines carry level, transport, direction, message and hex, as in this TX line from
        // the MOCK transport.
        assertTrue(exported.contains(" INFO MOCK TX ST,GS,+1.500kg\\r\\n | HEX: 53 54 2C"));
        assertEquals(exported, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.btnExportLogs).performClick();
        // getNextStartedActivity returns the intent the activity started; the export wraps its
        // ACTION_SEND intent in a chooser, read back from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(exported, share.getStringExtra(Intent.EXTRA_TEXT));

        // Clearing must empty both the on-screen count and the shared logger.
        activity.findViewById(R.id.btnClearLogs).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0 entries", text(activity.findViewById(R.id.tvLogCount)));
        assertEquals(0, AppLogger.getEntries().size());
    }

    /**
     * Clicks a filter button, runs the posted work, then requires the count label and the adapter
     * to agree on the same number, so a label that drifts from the list fails here.
     */
    private void filter(int button, int count) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(count + " entries", text(activity.findViewById(R.id.tvLogCount)));
        assertEquals(count, ((RecyclerView) activity.findViewById(R.id.rvPacketLogs)).getAdapter().getItemCount());
    }

    /** The one row the filter leaves; a null direction or hex means that line is hidden. */
    private void assertRow(String direction, String message, String hex) {
        // Only child 0 is read, so this relies on the last filter leaving a single row.
        View row = ((RecyclerView) activity.findViewById(R.id.rvPacketLogs)).getChildAt(0);
        TextView dir = row.findViewById(R.id.tvLogDirection);
        TextView hexView = row.findViewById(R.id.tvLogHex);
        assertEquals(direction == null ? View.GONE : View.VISIBLE, dir.getVisibility());
        if (direction != null) assertEquals(direction, text(dir));
        assertEquals(message, text(row.findViewById(R.id.tvLogMessage)));
        assertEquals(hex == null ? View.GONE : View.VISIBLE, hexView.getVisibility());
        if (hex != null) assertEquals(hex, text(hexView));
    }

    /**
     * Casts to TextView, so a view of any other type fails with ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
