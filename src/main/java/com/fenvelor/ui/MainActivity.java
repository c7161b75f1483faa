/*
 * Runs the main scale screen. The scale model, settings and connection manager all come from the
 * BluetoothDeviceManager singleton, so this screen shares their state with other screens and the
 * service. Keypad and function buttons act on the FenveLor instance, which calls back through
 * onScaleStateChanged to redraw the readout, badges and toggle labels. Listeners are attached in
 * onResume and detached in onPause, so callbacks only arrive while the screen is in front. Gated
 * navigation and Send Weight ask LicenseManager for feature authorization first, and show a dialog
 * instead of acting when it is denied.
 */
package com.fenvelor.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.fenvelor.R;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.bluetooth.TransportState;
import com.fenvelor.protocol.WeightPacket;
import com.fenvelor.scale.FenveLor;
import com.fenvelor.scale.WeightState;
import com.fenvelor.scale.WeightValidator;
import com.fenvelor.security.Feature;
import com.fenvelor.security.License;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.ValidationResult;
import com.fenvelor.service.ScaleBluetoothService;
import com.fenvelor.storage.SettingsRepository;
import com.fenvelor.utils.PermissionUtils;

public class MainActivity extends AppCompatActivity implements FenveLor.ScaleStateListener, BluetoothDeviceManager.DeviceManagerListener {

    /**
     * Obtained from the device manager rather than built here, so keypad, zero and tare changes
     * act on the same instance the manager holds.
     */
    private FenveLor fenveLor;
    private BluetoothDeviceManager deviceManager;
    private SettingsRepository settingsRepository;

    // Views
    private TextView tvConnectionStatus;
    private TextView tvProtocolProfileName;
    private TextView badgeStable;
    private TextView badgeMode;
    private TextView badgeZero;
    private TextView tvWeightDisplay;
    private TextView tvUnitDisplay;
    private TextView tvGrossSub;
    private TextView tvTareSub;
    private TextView tvNetSub;
    private Button btnSendWeight;
    private Button btnStabilityToggle;
    private Button btnModeToggle;
    private TextView tvLicenseCardExpiry;
    private TextView tvLicenseCardBadge;
    private View cardLicenseStatus;

    /**
     * Assigned in initViews rather than in onCreate, so initViews must run before
     * updateLicenseStatusUi or any gated button handler uses it.
     */
    private LicenseManager licenseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The device manager must be fetched first because the settings repository and the
        // FenveLor instance are both read from it.
        deviceManager = BluetoothDeviceManager.getInstance(this);
        settingsRepository = deviceManager.getSettingsRepository();
        fenveLor = deviceManager.getFenveLor();

        // initViews must come before setupFunctionButtons, which calls setOnClickListener on the
        // stability, mode and send button fields that initViews assigns.
        initViews();
        setupKeypad();
        setupFunctionButtons();
        setupNavigation();

        // Request permissions if missing
        if (!PermissionUtils.hasBluetoothPermissions(this)) {
            PermissionUtils.requestBluetoothPermissions(this);
        }

        // Start foreground service
        Intent serviceIntent = new Intent(this, ScaleBluetoothService.class);
        // The service is started on every onCreate, including when the activity is recreated,
        // whatever the outcome of the permission request just above.
        startForegroundService(serviceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removals in onPause, so each resume adds this screen once and no
        // callback touches the views while the screen is in the background.
        fenveLor.addListener(this);
        deviceManager.addListener(this);
        
        // Load currently active protocol configuration name
        deviceManager.loadProtocol();
        // loadProtocol runs before the active protocol is read, so the label shows the freshly
        // loaded configuration's profile name and not a stale one.
        tvProtocolProfileName.setText(deviceManager.getActiveProtocol().getConfig().getProfileName());
        
        // Refresh initial connection UI state
        updateConnectionStateUi(deviceManager.getState(), "", "");
        
        // Refresh license preview status
        updateLicenseStatusUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fenveLor.removeListener(this);
        deviceManager.removeListener(this);
    }

    private void initViews() {
        licenseManager = LicenseManager.getInstance(this);
        // Dashboard details
        cardLicenseStatus = findViewById(R.id.cardLicenseStatus);
        tvLicenseCardExpiry = findViewById(R.id.tvLicenseCardExpiry);
        tvLicenseCardBadge = findViewById(R.id.tvLicenseCardBadge);

        // The license card may be absent from the layout; the null check lets the screen work
        // without it.
        if (cardLicenseStatus != null) {
            cardLicenseStatus.setOnClickListener(v -> {
                Intent intent = new Intent(this, LicenseDetailsActivity.class);
                startActivity(intent);
            });
        }

        tvConnectionStatus = findViewById(R.id.tvConnectionStatus);
        tvProtocolProfileName = findViewById(R.id.tvProtocolProfileName);
        badgeStable = findViewById(R.id.badgeStable);
        badgeMode = findViewById(R.id.badgeMode);
        badgeZero = findViewById(R.id.badgeZero);
        tvWeightDisplay = findViewById(R.id.tvWeightDisplay);
        tvUnitDisplay = findViewById(R.id.tvUnitDisplay);
        tvGrossSub = findViewById(R.id.tvGrossSub);
        tvTareSub = findViewById(R.id.tvTareSub);
        tvNetSub = findViewById(R.id.tvNetSub);
        
        btnSendWeight = findViewById(R.id.btnSendWeight);
        btnStabilityToggle = findViewById(R.id.btnStabilityToggle);
        btnModeToggle = findViewById(R.id.btnModeToggle);
    }

    private void updateLicenseStatusUi() {
        // Returns silently when either license card view is missing, so layouts without the card
        // skip this method.
        if (tvLicenseCardBadge == null || tvLicenseCardExpiry == null) return;
        
        License license = licenseManager.getActiveLicense();
        ValidationResult status = licenseManager.getCurrentStatus();
        
        // A missing license or an unauthorized status both take the red branch; NOT_ACTIVATED gets
        // a friendlier label and every other code shows its enum name, with the status message
        // below.
        if (license == null || !status.isAuthorized()) {
            tvLicenseCardBadge.setText(status.getCode() == ValidationResult.Code.NOT_ACTIVATED ? "NOT ACTIVATED" : status.getCode().name());
            tvLicenseCardBadge.setTextColor(Color.parseColor("#FF1744"));
            tvLicenseCardBadge.setBackgroundResource(R.drawable.bg_badge_unstable);
            tvLicenseCardExpiry.setText(status.getMessage());
            tvLicenseCardExpiry.setTextColor(Color.parseColor("#FF1744"));
        } else {
            // Grace is checked inside the authorized branch, so an authorized license still
            // running on offline grace shows amber GRACE instead of green ACTIVE.
            if (status.isOfflineGraceActive()) {
                tvLicenseCardBadge.setText("GRACE");
                tvLicenseCardBadge.setTextColor(Color.parseColor("#FFB300"));
                tvLicenseCardBadge.setBackgroundResource(R.drawable.bg_badge_unstable);
                tvLicenseCardExpiry.setText("Offline Grace Active");
                tvLicenseCardExpiry.setTextColor(Color.parseColor("#FFB300"));
            } else {
                tvLicenseCardBadge.setText("ACTIVE");
                tvLicenseCardBadge.setTextColor(Color.parseColor("#00E676"));
                tvLicenseCardBadge.setBackgroundResource(R.drawable.bg_badge_stable);
                
                // Remaining time is computed against the cache's authoritative time, not the
                // device clock.
                long authoritativeTime = licenseManager.getRepository().getCache().getAuthoritativeTime();
                tvLicenseCardExpiry.setText(license.getFormattedRemainingTime(authoritativeTime));
                tvLicenseCardExpiry.setTextColor(Color.parseColor("#00E676"));
            }
        }
    }

    /**
     * Shared by every gated action; featureName only labels the dialog, and Manage License opens
     * the license details screen.
     */
    private void showFeatureDeniedDialog(String featureName, ValidationResult status) {
        new AlertDialog.Builder(this)
                .setTitle("FEATURE NOT AVAILABLE")
                .setMessage("Operation '" + featureName + "' requires an authorized license.\n\nReason: " + status.getMessage() + "\n\nPlease manage or activate your license.")
                .setPositiveButton("Manage License", (dialog, which) -> {
                    startActivity(new Intent(this, LicenseDetailsActivity.class));
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void setupKeypad() {
        // Array order matters: index i must hold the view for digit i, because the loop below maps
        // index to character.
        int[] keyIds = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
                R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        
        for (int i = 0; i <= 9; i++) {
            // Converts the index to its digit, e.g. i = 7 gives '0' + 7 = '7'; the final local is
            // what each lambda captures.
            final char ch = (char) ('0' + i);
            findViewById(keyIds[i]).setOnClickListener(v -> fenveLor.appendDigit(ch));
        }

        findViewById(R.id.keyDot).setOnClickListener(v -> fenveLor.appendDot());
        findViewById(R.id.keyBackspace).setOnClickListener(v -> fenveLor.backspace());
        findViewById(R.id.keyClear).setOnClickListener(v -> fenveLor.clearKeypad());
    }

    private void setupFunctionButtons() {
        findViewById(R.id.btnZero).setOnClickListener(v -> {
            // The feedback text always reads 0.000 after zeroing; only the unit is taken from the
            // scale.
            fenveLor.zero();
            showStatusFeedback("Scale Zeroed (0.000 " + fenveLor.getUnit() + ")");
        });

        findViewById(R.id.btnTare).setOnClickListener(v -> {
            fenveLor.tare();
            // The tare is read after tare() runs, so the toast shows the newly set tare value.
            showStatusFeedback("Tare set to: " + fenveLor.getCurrentState().getFormattedTare() + " " + fenveLor.getUnit());
        });

        btnStabilityToggle.setOnClickListener(v -> fenveLor.toggleStability());
        btnModeToggle.setOnClickListener(v -> fenveLor.toggleMode());

        btnSendWeight.setOnClickListener(v -> handleSendWeight());
    }

    private void setupNavigation() {
        findViewById(R.id.btnConnectDevice).setOnClickListener(v -> {
            // Connecting is allowed if either transport is licensed; when both are denied, the
            // dialog shows the BLE reason.
            ValidationResult bleStatus = licenseManager.getFeatureValidationResult(Feature.BLE_SCALE);
            ValidationResult sppStatus = licenseManager.getFeatureValidationResult(Feature.CLASSIC_SPP);
            if (!bleStatus.isAuthorized() && !sppStatus.isAuthorized()) {
                showFeatureDeniedDialog("Bluetooth Connection", bleStatus);
                return;
            }
            Intent intent = new Intent(this, ConnectionActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.btnSettings).setOnClickListener(v -> {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.btnDebugLogs).setOnClickListener(v -> {
            // Each gated screen follows the same pattern: check one feature, show the denial
            // dialog with that feature's status, and return before starting the activity.
            ValidationResult logStatus = licenseManager.getFeatureValidationResult(Feature.PACKET_LOGS);
            if (!logStatus.isAuthorized()) {
                showFeatureDeniedDialog("Packet Logs", logStatus);
                return;
            }
            Intent intent = new Intent(this, DebugActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.btnEmulator).setOnClickListener(v -> {
            ValidationResult posStatus = licenseManager.getFeatureValidationResult(Feature.POS_EMULATOR);
            if (!posStatus.isAuthorized()) {
                showFeatureDeniedDialog("POS Emulator", posStatus);
                return;
            }
            Intent intent = new Intent(this, EmulatorActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.btnHwDiagnostic).setOnClickListener(v -> {
            ValidationResult diagStatus = licenseManager.getFeatureValidationResult(Feature.HARDWARE_DIAGNOSTICS);
            if (!diagStatus.isAuthorized()) {
                showFeatureDeniedDialog("Hardware Diagnostics", diagStatus);
                return;
            }
            Intent intent = new Intent(this, HardwareDiagnosticsActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.btnLicense).setOnClickListener(v -> {
            Intent intent = new Intent(this, LicenseDetailsActivity.class);
            startActivity(intent);
        });
    }

    private void handleSendWeight() {
        // Only the exact string "SPP" selects CLASSIC_SPP; any other value, including null (since
        // "SPP".equals(null) is false), checks BLE_SCALE.
        Feature feature = "SPP".equals(settingsRepository.getConnectionMode()) ? Feature.CLASSIC_SPP : Feature.BLE_SCALE;
        
        // Strict Security Evaluation
        ValidationResult strictStatus = licenseManager.getFeatureValidationResult(feature);
        // The license check comes first, so an unlicensed send never reaches the debounce,
        // validation or connection checks.
        if (!strictStatus.isAuthorized()) {
            showFeatureDeniedDialog("Send Weight", strictStatus);
            return;
        }

        // Anti-spam guard
        if (!fenveLor.getValidator().checkSendDebounce()) {
            // A rejected debounce returns with no message, so rapid repeat taps are dropped
            // without any feedback.
            return;
        }

        WeightState state = fenveLor.getCurrentState();
        // What gets validated is the display string at the scale's formatting precision, not a raw
        // numeric value.
        String activeWeightString = state.getFormattedDisplayWeight();
        
        // Validate the displayed weight, as formatted at the scale's precision
        WeightValidator.ValidationResult validation = fenveLor.getValidator().validate(activeWeightString);
        
        if (!validation.isValid()) {
            // Validation runs before the connection check, so an invalid weight reports its
            // validation error even while disconnected.
            showErrorSnackbar(validation.getErrorMessage());
            return;
        }

        // Checks if terminal or scale is connected
        if (!deviceManager.isConnected()) {
            // The connection check is the last gate before transmission.
            showErrorSnackbar("Cannot send: No POS terminal or Bluetooth device connected.");
            return;
        }

        // Send and listen result
        deviceManager.sendCurrentWeight((success, errorMsg) -> {
            // The success text is built from the state object captured before sending, not re-read
            // from the FenveLor instance.
            if (success) {
                showSuccessSnackbar("Transmitted: " + state.getFormattedDisplayWeight() + " " + state.getUnit());
            } else {
                // Falls back to a generic message when the callback reports failure with a null
                // error text.
                showErrorSnackbar(errorMsg != null ? errorMsg : "Bluetooth transmission failed.");
            }
        });
    }

    // --- Listener callbacks ---

    @Override
    public void onScaleStateChanged(WeightState state, String rawDisplayString) {
        // Main large readout
        tvWeightDisplay.setText(state.getFormattedDisplayWeight());
        tvUnitDisplay.setText(state.getUnit());

        // Sub displays
        tvGrossSub.setText("GROSS: " + state.getFormattedGross() + " " + state.getUnit());
        tvTareSub.setText("TARE: " + state.getFormattedTare() + " " + state.getUnit());
        tvNetSub.setText("NET: " + state.getFormattedNet() + " " + state.getUnit());

        // Badge Status & Button styles
        if (state.isStable()) {
            // Stability drives both the badge and the toggle button's label and colour, so the
            // button always shows the current state rather than the action.
            badgeStable.setText(R.string.status_stable);
            badgeStable.setTextColor(Color.parseColor("#00E676"));
            badgeStable.setBackgroundResource(R.drawable.bg_badge_stable);
            btnStabilityToggle.setText("STABLE");
            btnStabilityToggle.setTextColor(Color.parseColor("#00E676"));
        } else {
            badgeStable.setText(R.string.status_unstable);
            badgeStable.setTextColor(Color.parseColor("#FFB300"));
            badgeStable.setBackgroundResource(R.drawable.bg_badge_unstable);
            btnStabilityToggle.setText("UNSTABLE");
            btnStabilityToggle.setTextColor(Color.parseColor("#FFB300"));
        }

        // Any mode other than NET is shown as GROSS.
        if (state.getMode() == WeightState.Mode.NET) {
            badgeMode.setText(R.string.status_net);
            badgeMode.setTextColor(Color.parseColor("#00E5FF"));
            btnModeToggle.setText("NET");
        } else {
            badgeMode.setText(R.string.status_gross);
            badgeMode.setTextColor(Color.parseColor("#94A3B8"));
            btnModeToggle.setText("GROSS");
        }

        // Only the zero badge's colour changes; its text is left as the layout sets it.
        if (state.isZero()) {
            badgeZero.setTextColor(Color.parseColor("#00E5FF"));
        } else {
            badgeZero.setTextColor(Color.parseColor("#64748B"));
        }
    }

    @Override
    public void onConnectionStateChanged(TransportState state, String message, String deviceName) {
        // The message parameter is passed on as the error text shown in the ERROR state.
        updateConnectionStateUi(state, message, deviceName);
    }

    @Override
    public void onPacketTransmitted(WeightPacket packet, boolean success) {
        // Only successful packets produce a toast here; send failures surface through the callback
        // in handleSendWeight instead.
        if (success) {
            showStatusFeedback("Weight " + packet.getFormattedAscii().trim() + " sent");
        }
    }

    @Override
    public void onIncomingCommandReceived(String command) {
        showStatusFeedback("POS Request Received: '" + command + "'");
    }

    private void updateConnectionStateUi(TransportState state, String error, String deviceName) {
        // The default branch covers every state not listed, including plain disconnection.
        switch (state) {
            case CONNECTED:
                // An empty device name falls back to "POS Terminal"; onResume always passes empty
                // strings, so the first redraw after resuming shows that fallback.
                tvConnectionStatus.setText("CONNECTED: " + (deviceName.isEmpty() ? "POS Terminal" : deviceName));
                tvConnectionStatus.setTextColor(Color.parseColor("#00E676"));
                tvConnectionStatus.setBackgroundResource(R.drawable.bg_badge_stable);
                break;
            case CONNECTING:
                tvConnectionStatus.setText(R.string.state_connecting);
                tvConnectionStatus.setTextColor(Color.parseColor("#FFB300"));
                tvConnectionStatus.setBackgroundResource(R.drawable.bg_badge_unstable);
                break;
            case ADVERTISING:
                tvConnectionStatus.setText("BLE ADVERTISING (Scale Mode)");
                tvConnectionStatus.setTextColor(Color.parseColor("#00E5FF"));
                tvConnectionStatus.setBackgroundResource(R.drawable.bg_badge_neutral);
                break;
            case ERROR:
                // When the state is ERROR at resume time, the text reads "ERROR: " with nothing
                // after it, because onResume passes an empty message.
                tvConnectionStatus.setText("ERROR: " + error);
                tvConnectionStatus.setTextColor(Color.parseColor("#FF1744"));
                tvConnectionStatus.setBackgroundResource(R.drawable.bg_badge_unstable);
                break;
            default:
                tvConnectionStatus.setText(R.string.state_disconnected);
                tvConnectionStatus.setTextColor(Color.parseColor("#FF1744"));
                tvConnectionStatus.setBackgroundResource(R.drawable.bg_badge_neutral);
                break;
        }
    }

    private void showStatusFeedback(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showSuccessSnackbar(String msg) {
        // Snackbars anchor on the send button, so they need initViews to have run; success uses a
        // short duration and errors a long one.
        Snackbar.make(btnSendWeight, msg, Snackbar.LENGTH_SHORT)
                .setBackgroundTint(Color.parseColor("#1B5E20"))
                .setTextColor(Color.WHITE)
                .show();
    }

    private void showErrorSnackbar(String msg) {
        Snackbar.make(btnSendWeight, msg, Snackbar.LENGTH_LONG)
                .setBackgroundTint(Color.parseColor("#B71C1C"))
                .setTextColor(Color.WHITE)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionUtils' request code gets feedback here. A permission request issued with
        // any other code is ignored.
        if (requestCode == PermissionUtils.REQUEST_CODE_BLUETOOTH) {
            // The result is decided by re-querying the current permissions, not by reading
            // grantResults.
            if (PermissionUtils.hasBluetoothPermissions(this)) {
                showSuccessSnackbar("Bluetooth permissions granted.");
            } else {
                showErrorSnackbar("Bluetooth permissions denied. Bluetooth features will not work.");
            }
        }
    }
}
