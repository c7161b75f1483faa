/*
 * Drives a VirtualPosEmulator that plays a point-of-sale terminal against the app's shared
 * BluetoothDeviceManager, after a license check for the POS emulator feature. onCreate either
 * shows a blocking dialog and stops, or creates the emulator and wires the buttons; onResume and
 * onPause add and remove this activity as the emulator's listener. Buttons send commands to the
 * emulator or the device manager, and results come back through onPosStateChanged and
 * onDemoStepExecuted, which redraw the badge, weight, status and raw packet text. Connecting and
 * running the demo first set the shared settings to the MOCK connection mode and reconfigure the
 * active transport.
 */
package com.fenvelor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.emulator.PosTerminalState;
import com.fenvelor.emulator.VirtualPosEmulator;
import com.fenvelor.security.Feature;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.ValidationResult;
import com.fenvelor.utils.HexUtils;

import java.util.Locale;

public class EmulatorActivity extends AppCompatActivity implements VirtualPosEmulator.EmulatorListener {

    private BluetoothDeviceManager deviceManager;
    /**
     * Created once per activity around the shared device manager; stays null when the feature is
     * locked, which onResume and onPause check.
     */
    private VirtualPosEmulator posEmulator;

    private TextView tvPosConnBadge, tvPosWeightDisplay, tvPosUnitDisplay;
    private TextView tvPosStatusMessage, tvPosRawPacket, tvDemoStepLog;
    private Button btnConnectPos, btnGetWeight, btnSendResponse, btnClearPosLog, btnInjectMalformed, btnRunDemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emulator);

        // ── Security Enforcement Gate ──
        LicenseManager licenseManager = LicenseManager.getInstance(this);
        ValidationResult result = licenseManager.getFeatureValidationResult(Feature.POS_EMULATOR);
        // The dialog cannot be cancelled and both its buttons finish the activity; the early
        // return skips creating the emulator and the views.
        if (!result.isAuthorized()) {
            new AlertDialog.Builder(this)
                .setTitle("FEATURE NOT AVAILABLE")
                .setMessage("POS Terminal Emulator is locked.\n\nReason: " + result.getMessage())
                .setPositiveButton("Manage License", (dialog, which) -> {
                    startActivity(new Intent(this, LicenseDetailsActivity.class));
                    finish();
                })
                .setNegativeButton("Close", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
            return;
        }

        deviceManager = BluetoothDeviceManager.getInstance(this);
        posEmulator = new VirtualPosEmulator(deviceManager);

        initViews();
        setupActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The emulator is not created while the feature is locked
        if (posEmulator != null) {
            posEmulator.addListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (posEmulator != null) {
            posEmulator.removeListener(this);
        }
    }

    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        tvPosConnBadge = findViewById(R.id.tvPosConnBadge);
        tvPosWeightDisplay = findViewById(R.id.tvPosWeightDisplay);
        tvPosUnitDisplay = findViewById(R.id.tvPosUnitDisplay);
        tvPosStatusMessage = findViewById(R.id.tvPosStatusMessage);
        tvPosRawPacket = findViewById(R.id.tvPosRawPacket);
        tvDemoStepLog = findViewById(R.id.tvDemoStepLog);

        btnConnectPos = findViewById(R.id.btnConnectPos);
        btnGetWeight = findViewById(R.id.btnGetWeight);
        btnSendResponse = findViewById(R.id.btnSendResponse);
        btnClearPosLog = findViewById(R.id.btnClearPosLog);
        btnInjectMalformed = findViewById(R.id.btnInjectMalformed);
        btnRunDemo = findViewById(R.id.btnRunDemo);
    }

    private void setupActions() {
        btnConnectPos.setOnClickListener(v -> {
            // The button toggles: it disconnects when the emulator state says connected, otherwise
            // it connects.
            if (posEmulator.getCurrentState().isConnected()) {
                posEmulator.disconnectPos();
            } else {
                // Switch to the mock transport before connecting the POS
                deviceManager.getSettingsRepository().setConnectionMode("MOCK");
                deviceManager.reconfigureActiveTransport();
                posEmulator.connectPos();
            }
        });

        btnGetWeight.setOnClickListener(v -> {
            // Weight requests need a connected POS; otherwise only a toast is shown.
            if (!posEmulator.getCurrentState().isConnected()) {
                Toast.makeText(this, "Connect POS first", Toast.LENGTH_SHORT).show();
                return;
            }
            posEmulator.requestWeight();
        });

        if (btnSendResponse != null) {
            btnSendResponse.setOnClickListener(v -> {
                // The callback reports the outcome; a failure shows the given message, or "Failed"
                // when it is null.
                deviceManager.sendCurrentWeight((success, msg) -> {
                    if (success) Toast.makeText(this, "Simulated Scale Response Sent", Toast.LENGTH_SHORT).show();
                    else Toast.makeText(this, "Response Send: " + (msg != null ? msg : "Failed"), Toast.LENGTH_SHORT).show();
                });
            });
        }

        if (btnClearPosLog != null) {
            btnClearPosLog.setOnClickListener(v -> {
                // Only the on-screen text is reset; emulator state is untouched, and the next
                // state callback overwrites these views.
                tvPosWeightDisplay.setText("---.---");
                tvPosStatusMessage.setText("Log cleared. Press [GET WEIGHT]");
                tvPosRawPacket.setText("Raw: [Log cleared]");
                tvDemoStepLog.setText("Log reset.");
                Toast.makeText(this, "Emulator log cleared", Toast.LENGTH_SHORT).show();
            });
        }

        // Unlike GET WEIGHT, this is not guarded by a connection check.
        btnInjectMalformed.setOnClickListener(v -> posEmulator.injectMalformedPacket());

        btnRunDemo.setOnClickListener(v -> {
            // Same MOCK switch and reconfigure as connecting, done before every demo run
            // regardless of the current connection state.
            deviceManager.getSettingsRepository().setConnectionMode("MOCK");
            deviceManager.reconfigureActiveTransport();
            posEmulator.runDemoSequence();
        });
    }

    @Override
    public void onPosStateChanged(PosTerminalState state) {
        // Update Connection badge
        if (state.isConnected()) {
            // The badge and the connect button label change together, so the button always offers
            // the opposite action.
            tvPosConnBadge.setText("CONNECTED");
            tvPosConnBadge.setTextColor(Color.parseColor("#00E676"));
            tvPosConnBadge.setBackgroundResource(R.drawable.bg_badge_stable);
            btnConnectPos.setText("DISCONNECT POS");
        } else {
            tvPosConnBadge.setText("DISCONNECTED");
            tvPosConnBadge.setTextColor(Color.parseColor("#FF1744"));
            tvPosConnBadge.setBackgroundResource(R.drawable.bg_badge_neutral);
            btnConnectPos.setText("CONNECT POS");
        }

        // Update Weight display
        if (state.isMalformed()) {
            // The malformed branch is checked first, so ERR is shown even if a positive weight is
            // also present.
            tvPosWeightDisplay.setText("ERR");
            tvPosWeightDisplay.setTextColor(Color.parseColor("#FF1744"));
            tvPosStatusMessage.setText(state.getStatusMessage());
            tvPosStatusMessage.setTextColor(Color.parseColor("#FF1744"));
        } else if (state.isConnected() && state.getReceivedWeight() > 0) {
            // A weight appears only when connected and above zero; for example 1.25 shows as
            // "1.250", with Locale.US keeping a dot as the decimal separator. Zero, negative or
            // disconnected falls through to the grey "0.000" branch.
            tvPosWeightDisplay.setText(String.format(Locale.US, "%.3f", state.getReceivedWeight()));
            tvPosWeightDisplay.setTextColor(Color.parseColor("#00E676"));
            tvPosUnitDisplay.setText(state.getUnit());
            tvPosStatusMessage.setText(state.getStatusMessage());
            tvPosStatusMessage.setTextColor(Color.parseColor("#00E5FF"));
        } else {
            tvPosWeightDisplay.setText("0.000");
            tvPosWeightDisplay.setTextColor(Color.parseColor("#94A3B8"));
            tvPosStatusMessage.setText(state.getStatusMessage());
            tvPosStatusMessage.setTextColor(Color.parseColor("#94A3B8"));
        }

        // Update raw text
        if (!state.getRawAscii().isEmpty()) {
            // An empty raw string leaves the previous raw line on screen; otherwise non-printable
            // characters are escaped so they can be displayed.
            tvPosRawPacket.setText("Raw: " + HexUtils.escapeNonPrintable(state.getRawAscii()));
        }
    }

    @Override
    public void onDemoStepExecuted(String step, String detail) {
        // Replaces the previous step: the step name goes on the first line and its detail on the
        // next.
        tvDemoStepLog.setText("▶ " + step + "\n" + detail);
    }
}
