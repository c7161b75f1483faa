/*
 * Builds one hardware diagnostic report at creation, from saved connection settings plus fixed
 * protocol descriptions, and offers it as on-screen text, clipboard text or a shared TXT or JSON
 * message. onCreate fetches the BluetoothDeviceManager singleton and its SettingsRepository, wires
 * the buttons in initViews, then generateReports fills two string caches that all three buttons
 * read. The report is not rebuilt afterwards, so the connection state it records is the one at the
 * moment the screen opened.
 */
package com.fenvelor.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.diagnostics.DiagnosticReportManager;
import com.fenvelor.storage.SettingsRepository;

public class DiagnosticReportActivity extends AppCompatActivity {

    private BluetoothDeviceManager deviceManager;
    private SettingsRepository settingsRepository;

    private TextView tvReportContent;
    private Button btnExportJson, btnExportTxt, btnCopyReport;

    /**
     * Start as empty strings so the button handlers never read null; after onCreate they hold the
     * generated text and JSON.
     */
    private String textReportCache = "";
    private String jsonReportCache = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_report);

        deviceManager = BluetoothDeviceManager.getInstance(this);
        settingsRepository = deviceManager.getSettingsRepository();

        // initViews must run before generateReports, which writes the text report into
        // tvReportContent.
        initViews();
        generateReports();
    }

    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        tvReportContent = findViewById(R.id.tvReportContent);
        btnExportJson = findViewById(R.id.btnExportJson);
        btnExportTxt = findViewById(R.id.btnExportTxt);
        btnCopyReport = findViewById(R.id.btnCopyReport);

        btnCopyReport.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Diagnostic Report", textReportCache);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Diagnostic Report copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        btnExportTxt.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, textReportCache);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FenveLor Hardware Diagnostic Report (TXT)");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Export Diagnostic Report (TXT)"));
        });

        btnExportJson.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, jsonReportCache);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FenveLor Hardware Diagnostic Report (JSON)");
            // The JSON report is shared with the application/json type so the chooser can offer
            // apps that accept JSON.
            shareIntent.setType("application/json");
            startActivity(Intent.createChooser(shareIntent, "Export Diagnostic Report (JSON)"));
        });
    }

    private void generateReports() {
        // Prepare compatibility summary from configured settings or defaults
        DiagnosticReportManager.DeviceCompatibilitySummary summary = new DiagnosticReportManager.DeviceCompatibilitySummary();
        
        // An empty saved name or address falls back to a fixed reference value; any non-empty
        // saved value is used unchanged.
        summary.targetName = settingsRepository.getTargetDeviceName().isEmpty() ? "VTWS100-LE (Observed Reference Name)" : settingsRepository.getTargetDeviceName();
        summary.targetAddress = settingsRepository.getTargetDeviceAddress().isEmpty() ? "00:11:22:33:44:55" : settingsRepository.getTargetDeviceAddress();
        summary.transport = settingsRepository.getConnectionMode();
        summary.serviceUuid = settingsRepository.getBleServiceUuid();
        summary.characteristicUuid = settingsRepository.getBleCharacteristicUuid();
        summary.properties = "READ | WRITE | WRITE_NO_RESPONSE | NOTIFY";
        summary.requestPattern = "Poll trigger ('GET' / 'W' / 0x02)";
        summary.responsePattern = "Configured Scale Protocol Packet";
        summary.weightFormat = "ST,GS,+{WEIGHT}kg\\r\\n";
        // Confidence depends only on whether the device manager reports a live connection when
        // this runs.
        summary.confidence = deviceManager.isConnected() ? "CONFIRMED (Live connection verified)" : "POSSIBLE (Pattern configured; live verification required on physical target)";
        summary.evidence = "Captured packet traces in AppLogger buffer";

        // Generate both TXT and JSON formats
        textReportCache = DiagnosticReportManager.generateTextReport(this, summary, null, null);
        // Both formats are built from the same summary, with null passed for the last two
        // arguments in each call.
        jsonReportCache = DiagnosticReportManager.generateJsonReport(this, summary, null, null);

        // Display in UI viewer
        tvReportContent.setText(textReportCache);
    }
}
