/*
 * Exercises the settings screen in three areas. Choosing a profile in the spinner fills the token
 * fields. Saving is refused without a licence, and with one it is stored and shapes the packets
 * sent over the mock loopback. Profiles are exported to the clipboard as JSON and imported through
 * a dialog. Each test resets singletons and builds a fresh activity. The helpers read and write
 * the shared activity field, so they work only after a test has set it.
 */
package com.fenvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvelor.R;
import com.fenvelor.TestSupport;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.protocol.ProtocolConfig;
import com.fenvelor.protocol.ProtocolProfileManager;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.HexUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by each test before the helpers use it; the second test rebuilds it to check what was
     * saved.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void pickingEachDefaultProfileFillsTheTokenFields() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerProfile);
        List<ProtocolConfig> profiles = ProtocolProfileManager.getDefaultProfiles();
        // Going from the last profile down means each setSelection moves to a new position, so the
        // selection listener has a change to react to.
        for (int i = profiles.size() - 1; i >= 0; i--) {
            spinner.setSelection(i);
            // Spinner selection callbacks are posted, so the looper must run before the fields are
            // read.
            ShadowLooper.idleMainLooper();
            ProtocolConfig p = profiles.get(i);
            // Joined in the same order that fields() uses: stable, unstable, gross, net,
            // delimiter, unit, triggers.
            assertEquals(String.join("|", p.getStableStatus(), p.getUnstableStatus(), p.getGrossStatus(),
                    p.getNetStatus(), p.getDelimiter(), p.getUnit(), p.getRequestTriggers()), fields());
        }
    }

    @Test
    public void saveStoresTheSettingsAndTheNextPacketFollowsTheProfile() {
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance(TestSupport.context());
        SettingsRepository settings = manager.getSettingsRepository();
        settings.setConnectionMode("MOCK");
        manager.getFenveLor().setDirectWeight(2.0);
        List<String> received = new ArrayList<>();
        // Each packet the loopback delivers is kept as hex so that later asserts compare whole
        // frames.
        manager.getMockTransport().addEmulatorReceiver(data -> received.add(HexUtils.bytesToHex(data)));

        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.btnSaveSettings).performClick();
        // With no active licence, save opens a dialog that starts "Protocol Configuration is
        // locked" and the activity stays open.
        assertTrue(MainActivitySendTest.dialogMessage().startsWith("Protocol Configuration is locked"));
        assertFalse(activity.isFinishing());

        TestSupport.seedActiveLicense();
        type(R.id.etStableToken, "S1");
        type(R.id.etGrossToken, "G1");
        type(R.id.etBleServiceUuid, "0000FFE0-0000-1000-8000-00805F9B34FB");
        type(R.id.etBleCharUuid, "0000FFE1-0000-1000-8000-00805F9B34FB");
        type(R.id.etSppUuid, "00001102-0000-1000-8000-00805F9B34FB");
        ((CheckBox) activity.findViewById(R.id.cbContinuous)).setChecked(true);
        type(R.id.etInterval, "250");
        // A maximum of 1.3 makes the validator reject 2.000 and accept 1.300, as the asserts below
        // show.
        type(R.id.etMaxWeight, "1.3");
        activity.findViewById(R.id.btnSaveSettings).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Settings saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("S1", settings.getProtocolConfig().getStableStatus());
        assertEquals("0000FFE0-0000-1000-8000-00805F9B34FB", settings.getBleServiceUuid());
        assertEquals("0000FFE1-0000-1000-8000-00805F9B34FB", settings.getBleCharacteristicUuid());
        assertEquals("00001102-0000-1000-8000-00805F9B34FB", settings.getSppUuid());
        assertEquals("CONTINUOUS", settings.getTransmissionMode());
        assertEquals(250, settings.getTransmissionInterval());
        assertFalse(manager.getFenveLor().getValidator().validate("2.000").isValid());
        assertTrue(manager.getFenveLor().getValidator().validate("1.300").isValid());
        // The direct weight of 2.0 is sent after the save, using the stored profile.
        sendOverLoopback(manager);
        // CONTINUOUS is stored, so the connected loopback also gets the repeated packets.
        assertTrue(received.size() > 1);
        // The last packet is stable token S1, gross token G1, +2.000kg and CR LF, joined by the
        // comma delimiter.
        assertEquals(HexUtils.bytesToHex("S1,G1,+2.000kg\r\n".getBytes()), received.get(received.size() - 1));

        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The reopened screen shows the saved tokens; the unstable token keeps US because it was
        // never typed.
        assertEquals("S1|US|G1", field(R.id.etStableToken) + "|" + field(R.id.etUnstableToken) + "|" + field(R.id.etGrossToken));
        ((Spinner) activity.findViewById(R.id.spinnerProfile)).setSelection(3); // Binary Frame (Hex)
        ShadowLooper.idleMainLooper();
        // Stores the binary profile so that the next send uses it.
        activity.findViewById(R.id.btnSaveSettings).performClick();
        // Clearing drops the earlier packets, so only frames sent under the new profile are
        // checked.
        received.clear();
        sendOverLoopback(manager);
        // STX, stable, gross, 2000 big-endian, XOR of all before, ETX
        assertEquals("02 01 00 00 00 07 D0 D4 03", received.get(received.size() - 1));
    }

    @Test
    public void exportCopiesTheProfileJsonAndImportFillsTheFields() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.spinnerProfile)).setSelection(2); // Industrial Indicator
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnExportProfile).performClick();
        // The clipboard holds exactly the toJson of the same default profile that the spinner
        // shows.
        assertEquals(ProtocolProfileManager.getDefaultProfiles().get(2).toJson(), clipboard());

        importJson("{\"name\":\"Shop\",\"stableStatus\":\"OK\",\"unstableStatus\":\"MV\",\"grossStatus\":\"GR\","
                + "\"netStatus\":\"NE\",\"delimiter\":\";\",\"unit\":\"lb\",\"requestTriggers\":\"Q\",\"precision\":2}");
        assertEquals("Profile imported: Shop", ShadowToast.getTextOfLatestToast());
        String filled = "OK|MV|GR|NE|;|lb|Q";
        assertEquals(filled, fields());

        // Resetting the toasts lets the count below cover only the blank import.
        ShadowToast.reset();
        // Blank input is ignored: no toast and the fields stay as they were.
        importJson("   ");
        assertEquals(filled, fields());
        assertEquals(0, ShadowToast.shownToastCount());

        // Malformed JSON shows an error toast and leaves the previous import's values in place.
        importJson("{not json");
        assertEquals("Invalid JSON format", ShadowToast.getTextOfLatestToast());
        assertEquals(filled, fields());
        activity.findViewById(R.id.btnExportProfile).performClick();
        // The export after the import carries the imported name, written with a space after the
        // colon.
        assertTrue(clipboard().contains("\"name\": \"Shop\""));

        // Saved at precision 2, the keypad's zero readout still gives way to the first digit.
        TestSupport.seedActiveLicense();
        // Saving with the licence stores the imported profile, including its precision of 2.
        activity.findViewById(R.id.btnSaveSettings).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.key5).performClick();
        // The 5 replaces the zero readout and is shown with two decimals.
        assertEquals("5.00", ((TextView) main.findViewById(R.id.tvWeightDisplay)).getText().toString());
    }

    private void importJson(String json) {
        activity.findViewById(R.id.btnImportProfile).performClick();
        ShadowLooper.idleMainLooper();
        // The import dialog is the latest dialog shown; its text box is found by walking the decor
        // view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(json);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String fields() {
        return String.join("|", field(R.id.etStableToken), field(R.id.etUnstableToken), field(R.id.etGrossToken),
                field(R.id.etNetToken), field(R.id.etDelimiter), field(R.id.etUnit), field(R.id.etRequestTriggers));
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; it works only after an export has put
        // something there.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Connects the mock transport, waits 300 ms of looper time for the link, sends the current
     * weight and then runs the looper so the packets reach the receiver.
     */
    private static void sendOverLoopback(BluetoothDeviceManager manager) {
        manager.getMockTransport().connect("");
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(300));
        manager.sendCurrentWeight(null);
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String field(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
