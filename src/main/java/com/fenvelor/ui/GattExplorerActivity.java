/*
 * Screen that drives a GattExplorerManager against one device and shows what comes back. onCreate
 * wires the buttons, registers the activity as the manager's listener and connects to the address
 * from the intent extras, or to the saved target when there is none. The manager's callbacks then
 * add lines to the monitor, rebuild the service list and pass each received value to
 * ProtocolPatternAnalyzer. Raw sends go to writeTarget, and pendingTx holds the sent bytes until
 * the manager reports the write. onDestroy detaches the listener before disconnecting.
 */
package com.fenvelor.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;
import com.fenvelor.diagnostics.GattCharacteristicModel;
import com.fenvelor.diagnostics.GattExplorerManager;
import com.fenvelor.diagnostics.GattServiceModel;
import com.fenvelor.diagnostics.ProtocolPatternAnalyzer;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.AppLogger;
import com.fenvelor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * GATT explorer: connects to one BLE device, lists its services and characteristics, reads,
 * writes and subscribes to them, keeps a time-stamped monitor and runs every received value
 * through the protocol analyzer.
 */
public class GattExplorerActivity extends AppCompatActivity implements GattExplorerManager.GattExplorerListener {

    private static final String TAG = "GattExplorerActivity";

    private GattExplorerManager gattManager;

    private TextView tvConnStatus;
    private TextView tvAnalyzerSummary;
    private TextView tvDetectedPattern;
    private TextView tvMonitorLogs;
    private LinearLayout servicesContainer;
    private EditText etRawAscii;
    private EditText etRawHex;

    /**
     * The list is replaced whole on each discovery, and renderServices always draws from it.
     */
    private List<GattServiceModel> services = new ArrayList<>();
    /** Raw sends go here; after discovery it is the first writable characteristic. */
    private GattCharacteristicModel writeTarget;
    /** The bytes of the last raw send, shown in the TX line once the write is reported. */
    private byte[] pendingTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gatt_explorer);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        TextView tvTargetName = findViewById(R.id.tvTargetName);
        TextView tvTargetAddress = findViewById(R.id.tvTargetAddress);
        tvConnStatus = findViewById(R.id.tvConnStatus);
        tvAnalyzerSummary = findViewById(R.id.tvAnalyzerSummary);
        tvDetectedPattern = findViewById(R.id.tvDetectedPattern);
        tvMonitorLogs = findViewById(R.id.tvMonitorLogs);
        servicesContainer = findViewById(R.id.servicesContainer);
        etRawAscii = findViewById(R.id.etRawAscii);
        etRawHex = findViewById(R.id.etRawHex);

        findViewById(R.id.btnSendRawAscii).setOnClickListener(v -> {
            // Escapes such as the hint's \r\n are sent as the bytes they name, as in the profiles.
            String text = HexUtils.unescapeControlChars(etRawAscii.getText().toString());
            // ISO-8859-1 turns each character up to 0xFF into exactly one byte, and any character
            // above that into '?'. The TX line therefore shows one byte per character of the
            // unescaped text.
            pendingTx = text.getBytes(StandardCharsets.ISO_8859_1);
            // writeTarget can still be null here, before discovery or when no characteristic is
            // writable; it is passed to the manager as it is.
            gattManager.writeCharacteristicAscii(writeTarget, text);
        });
        findViewById(R.id.btnSendRawHex).setOnClickListener(v -> {
            String hex = etRawHex.getText().toString();
            try {
                // The bytes are parsed here only so the TX line can show them; the manager gets
                // the original hex string.
                pendingTx = HexUtils.hexToBytes(hex);
            } catch (IllegalArgumentException e) {
                // The manager rejects the same input and reports it through onError.
                pendingTx = null;
            }
            gattManager.writeCharacteristicHex(writeTarget, hex);
        });

        findViewById(R.id.btnClearMonitor).setOnClickListener(v -> tvMonitorLogs.setText(""));
        findViewById(R.id.btnCopyMonitor).setOnClickListener(v -> {
            // The clipboard and share actions both take the monitor text as displayed, time stamps
            // included.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("FenveLor GATT Monitor", tvMonitorLogs.getText().toString()));
                Toast.makeText(this, "Monitor copied to clipboard!", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btnExportMonitor).setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, tvMonitorLogs.getText().toString());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FenveLor GATT Explorer Monitor");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Export GATT Monitor"));
        });

        gattManager = new GattExplorerManager(this);
        gattManager.setListener(this);

        // The scanner names the device in the extras; opened from the hub, the saved target is used.
        String name = getIntent().getStringExtra("target_name");
        String address = getIntent().getStringExtra("target_address");
        // The saved target is used only when the address extra is missing; then both name and
        // address come from settings, and any name extra is dropped.
        if (address == null || address.isEmpty()) {
            SettingsRepository settings = new SettingsRepository(this);
            name = settings.getTargetDeviceName();
            address = settings.getTargetDeviceAddress();
        }
        // The method returns before connect, so no listener callback ever arrives and the service
        // list stays empty.
        if (address == null || address.isEmpty()) {
            tvTargetName.setText("No target device");
            tvTargetAddress.setText("No target device saved. Choose one with INSPECT GATT in the BLE scanner.");
            tvConnStatus.setText("Not connected");
            AppLogger.w(TAG, "No target device to explore");
            return;
        }
        tvTargetName.setText(name == null || name.isEmpty() ? "Unnamed BLE Device" : name);
        tvTargetAddress.setText(address);
        // From here on, every result arrives through the listener methods below, which fill the
        // views.
        gattManager.connect(address);
    }

    @Override
    protected void onDestroy() {
        // The listener is dropped first, so the disconnect's state post does not reach this screen.
        gattManager.setListener(null);
        gattManager.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionStateChange(boolean isConnected, String message) {
        tvConnStatus.setText(message);
        // The status colour depends only on the isConnected flag; onError sets its own colour.
        tvConnStatus.setTextColor(Color.parseColor(isConnected ? "#00E676" : "#94A3B8"));
        appendMonitor("STATE: " + message);
    }

    @Override
    public void onServicesDiscovered(List<GattServiceModel> discovered) {
        services = discovered;
        // The target is cleared first, so a characteristic from an earlier discovery is never
        // kept. The loops walk services and characteristics in order, and the null check keeps the
        // first one that supports either write type.
        writeTarget = null;
        for (GattServiceModel service : services) {
            for (GattCharacteristicModel c : service.getCharacteristics()) {
                if (writeTarget == null && (c.isWritable() || c.isWritableNoResponse())) {
                    writeTarget = c;
                }
            }
        }
        appendMonitor("Discovered " + services.size() + " services");
        renderServices();
    }

    @Override
    public void onCharacteristicRead(GattCharacteristicModel characteristic, byte[] value) {
        // A null characteristic leaves the UUID part blank, but the value is still logged and
        // analysed.
        appendMonitor("RX READ " + (characteristic != null ? characteristic.getUuid() : "") + " " + describe(value));
        analyze(value);
    }

    @Override
    public void onCharacteristicWritten(GattCharacteristicModel characteristic, boolean success) {
        // This builds a line such as "TX <uuid> HEX: ... | ASCII: ..." with " (FAILED)" added on
        // failure. pendingTx is cleared after every report, so the next report for a write not
        // started from the raw fields shows no bytes.
        appendMonitor("TX " + (characteristic != null ? characteristic.getUuid() : "")
                + (pendingTx != null ? " " + describe(pendingTx) : "") + (success ? "" : " (FAILED)"));
        pendingTx = null;
    }

    @Override
    public void onNotificationReceived(String characteristicUuid, byte[] value) {
        appendMonitor("RX NOTIFY " + characteristicUuid + " " + describe(value));
        analyze(value);
    }

    @Override
    public void onError(String error) {
        // The error text stays in the status view until the next connection state change
        // overwrites it.
        tvConnStatus.setText("Error: " + error);
        tvConnStatus.setTextColor(Color.parseColor("#FF1744"));
        appendMonitor("ERROR: " + error);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    private void renderServices() {
        // The list is rebuilt in full after each discovery and each write-target change, so the
        // WRITE TARGET label always follows the current writeTarget.
        servicesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (GattServiceModel service : services) {
            // Inflating with attachToRoot false takes layout params from the container, and the
            // item is attached by addView below.
            View item = inflater.inflate(R.layout.item_gatt_service, servicesContainer, false);
            ((TextView) item.findViewById(R.id.tvServiceTitle))
                    .setText(service.getUuid() + (service.isPrimary() ? " (PRIMARY)" : " (SECONDARY)"));
            LinearLayout characteristics = item.findViewById(R.id.characteristicsContainer);
            for (GattCharacteristicModel c : service.getCharacteristics()) {
                characteristics.addView(buildCharacteristicView(c));
            }
            servicesContainer.addView(item);
        }
    }

    /** One characteristic: its UUID and properties, then the actions its properties allow. */
    private View buildCharacteristicView(GattCharacteristicModel c) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(0, 8, 0, 8);

        TextView info = new TextView(this);
        info.setText(c.getUuid() + "\n" + c.getPropertiesSummary());
        info.setTextColor(Color.parseColor("#F1F5F9"));
        box.addView(info);

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        if (c.isReadable()) {
            actions.addView(actionButton("READ", v -> gattManager.readCharacteristic(c)));
        }
        if (c.isNotifiable()) {
            actions.addView(actionButton(notifyLabel(c), v -> {
                // The label is read back from the model after the toggle call, so it shows
                // whatever isNotifying reports at that moment.
                gattManager.toggleNotification(c);
                ((Button) v).setText(notifyLabel(c));
            }));
        }
        if (c.isWritable() || c.isWritableNoResponse()) {
            // This is a reference comparison, so only the exact model object chosen as target gets
            // the WRITE TARGET label.
            actions.addView(actionButton(c == writeTarget ? "WRITE TARGET" : "SELECT WRITE", v -> {
                writeTarget = c;
                appendMonitor("Write target: " + c.getUuid());
                // Re-rendering moves the WRITE TARGET label to the new choice; the raw send
                // buttons use it from now on.
                renderServices();
            }));
        }
        box.addView(actions);
        return box;
    }

    private Button actionButton(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextColor(Color.parseColor("#F1F5F9"));
        button.setBackgroundResource(R.drawable.bg_card_button);
        button.setOnClickListener(listener);
        return button;
    }

    private static String notifyLabel(GattCharacteristicModel c) {
        return c.isNotifying() ? "NOTIFY OFF" : "NOTIFY ON";
    }

    private void analyze(byte[] value) {
        // Each read or notification overwrites both analyzer views, so they describe only the most
        // recent value.
        ProtocolPatternAnalyzer.AnalysisResult result = ProtocolPatternAnalyzer.analyze(value);
        tvAnalyzerSummary.setText(result.getFormattedSummary());
        tvDetectedPattern.setText("Command: " + result.detectedCommand
                + "\nStatus: " + result.possibleStatus
                + "\nMode: " + result.possibleMode
                + "\nWeight: " + result.possibleWeight
                + "\nUnit: " + result.possibleUnit);
    }

    private static String describe(byte[] value) {
        // ISO-8859-1 decoding maps each byte to one character, so before escaping the ASCII part
        // has as many characters as there are bytes.
        return "HEX: " + HexUtils.bytesToHex(value)
                + " | ASCII: " + HexUtils.escapeNonPrintable(new String(value, StandardCharsets.ISO_8859_1));
    }

    private void appendMonitor(String line) {
        // The time stamp is taken when the line is appended, using the device clock.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        tvMonitorLogs.append("[" + time + "] " + line + "\n");
    }
}
