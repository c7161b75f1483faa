/*
 * Drives the license screen: on creation it binds every view, attaches click handlers, and paints
 * the current license state read from the shared LicenseManager. Activation and online validation
 * both go through LicenseManager with a callback. Each callback turns off the loading state and
 * repaints the whole screen from the manager, not from the result's fields, so updateLicenseUi is
 * the one place that maps the stored license and validation status to text and colors.
 * Remaining-time and grace figures use the authoritative time from the repository cache. Helper
 * handlers fill in fixed keys and, when the repository's API is a MockLicenseApi, change its
 * reachability or renew the active license on it.
 */
package com.fenvelor.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;
import com.fenvelor.security.Feature;
import com.fenvelor.security.License;
import com.fenvelor.security.LicenseApi;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.LicenseStatus;
import com.fenvelor.security.MockLicenseApi;
import com.fenvelor.security.ValidationResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the license activation status and installation ID, and lets the user
 * activate, validate or clear a license.
 */
public class LicenseDetailsActivity extends AppCompatActivity {

    /**
     * Set in onCreate from LicenseManager.getInstance and used by every handler; all license data
     * shown on screen is read back from it on each repaint.
     */
    private LicenseManager licenseManager;
    /**
     * Locale.US keeps digits and separators the same whatever the device locale, so times always
     * appear as year-month-day and 24-hour hours, minutes and seconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    // UI Components
    private TextView tvDevBuildBadge, tvLicenseStatusBadge, tvLicenseId, tvLicenseExpiresRemaining, tvValidationMessage;
    private TextView tvInstallationId, tvBoundUser, tvBoundDevice, tvCreatedDate, tvExpiresDate, tvLastValidated;
    private TextView tvOfflineGrace, tvNetworkRestriction;
    private TextView featBleScale, featClassicSpp, featPacketLogs, featPosEmulator, featHwDiag, featProtocolConfig;
    private EditText etLicenseKey;
    private ProgressBar progressActivation;
    private Button btnActivateLicense, btnValidateOnline, btnClearLicense;
    private View layoutDebugHelpers;

    /**
     * Starts true and flips on each toggle click before being passed to the MockLicenseApi, so it
     * and the button label always match the last value sent.
     */
    private boolean debugMockServerReachable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_details);

        licenseManager = LicenseManager.getInstance(this);

        // initViews must run first: setupListeners attaches handlers to the button fields it
        // assigns, and updateLicenseUi writes into its text fields, which are null until then.
        initViews();
        setupListeners();
        updateLicenseUi();
    }

    private void initViews() {
        // The back button closes the activity; it is not kept in a field because only this
        // listener needs it.
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        tvDevBuildBadge = findViewById(R.id.tvDevBuildBadge);
        tvLicenseStatusBadge = findViewById(R.id.tvLicenseStatusBadge);
        tvLicenseId = findViewById(R.id.tvLicenseId);
        tvLicenseExpiresRemaining = findViewById(R.id.tvLicenseExpiresRemaining);
        tvValidationMessage = findViewById(R.id.tvValidationMessage);

        tvInstallationId = findViewById(R.id.tvInstallationId);
        tvBoundUser = findViewById(R.id.tvBoundUser);
        tvBoundDevice = findViewById(R.id.tvBoundDevice);

        tvCreatedDate = findViewById(R.id.tvCreatedDate);
        tvExpiresDate = findViewById(R.id.tvExpiresDate);
        tvLastValidated = findViewById(R.id.tvLastValidated);

        tvOfflineGrace = findViewById(R.id.tvOfflineGrace);
        tvNetworkRestriction = findViewById(R.id.tvNetworkRestriction);

        featBleScale = findViewById(R.id.featBleScale);
        featClassicSpp = findViewById(R.id.featClassicSpp);
        featPacketLogs = findViewById(R.id.featPacketLogs);
        featPosEmulator = findViewById(R.id.featPosEmulator);
        featHwDiag = findViewById(R.id.featHwDiag);
        featProtocolConfig = findViewById(R.id.featProtocolConfig);

        etLicenseKey = findViewById(R.id.etLicenseKey);
        progressActivation = findViewById(R.id.progressActivation);
        btnActivateLicense = findViewById(R.id.btnActivateLicense);
        btnValidateOnline = findViewById(R.id.btnValidateOnline);
        btnClearLicense = findViewById(R.id.btnClearLicense);

        layoutDebugHelpers = findViewById(R.id.layoutDebugHelpers);

        // Development debug components are always hidden
        tvDevBuildBadge.setVisibility(View.GONE);
        layoutDebugHelpers.setVisibility(View.GONE);
    }

    private void setupListeners() {
        // Copy Installation ID
        findViewById(R.id.btnCopyInstallationId).setOnClickListener(v -> {
            // The ID is read at click time, so the copied value matches what the manager currently
            // reports.
            String id = licenseManager.getInstallationId();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable the click does nothing: no copy and no
            // toast.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Installation ID", id);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, "Installation ID copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        // Activate License
        btnActivateLicense.setOnClickListener(v -> {
            // Trimming makes a whitespace-only entry count as empty, so "   " sets a field error
            // and sends no activation request.
            String key = etLicenseKey.getText().toString().trim();
            if (key.isEmpty()) {
                etLicenseKey.setError("Please enter a license key");
                return;
            }
            performActivation(key);
        });

        // Validate Online
        btnValidateOnline.setOnClickListener(v -> performOnlineValidation());

        // Clear License
        btnClearLicense.setOnClickListener(v -> {
            // The license is removed only from the positive button; Cancel has a null listener, so
            // it just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Clear License")
                    .setMessage("Are you sure you want to remove the currently stored license from this device?")
                    .setPositiveButton("Remove", (dialog, which) -> {
                        licenseManager.clearLicense();
                        // Repaint after clearing so the screen switches to the no-license branch
                        // at once.
                        updateLicenseUi();
                        Toast.makeText(this, "License removed.", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });
    }

    private void performActivation(String key) {
        // Disables Activate and Validate until a callback arrives, so these buttons cannot start a
        // second request while one is pending.
        setLoading(true);
        licenseManager.activateLicense(key, new LicenseApi.Callback<ValidationResult>() {
            @Override
            public void onSuccess(ValidationResult result) {
                setLoading(false);
                // A result that is not authorized still arrives through onSuccess; it is shown
                // with the server message in a long toast, while the screen itself is repainted
                // from the manager's stored state in both cases.
                updateLicenseUi();
                if (result.isAuthorized()) {
                    Toast.makeText(LicenseDetailsActivity.this, "License Activated Successfully!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LicenseDetailsActivity.this, "Activation result: " + result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                // The error path also clears the loading state and repaints, so the buttons are
                // never left disabled after a failure.
                setLoading(false);
                updateLicenseUi();
                Toast.makeText(LicenseDetailsActivity.this, "Activation Failed (" + code + "): " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void performOnlineValidation() {
        setLoading(true);
        // Re-checks the stored license with the server; the toast shows the result message whether
        // or not it is authorized.
        licenseManager.refreshValidation(new LicenseApi.Callback<ValidationResult>() {
            @Override
            public void onSuccess(ValidationResult result) {
                setLoading(false);
                updateLicenseUi();
                Toast.makeText(LicenseDetailsActivity.this, "Server validation finished: " + result.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                setLoading(false);
                updateLicenseUi();
                Toast.makeText(LicenseDetailsActivity.this, "Validation Failed: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE, so the progress bar takes no layout space when idle.
        progressActivation.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        btnActivateLicense.setEnabled(!isLoading);
        btnValidateOnline.setEnabled(!isLoading);
    }

    private void updateLicenseUi() {
        // Set Installation ID
        String installationId = licenseManager.getInstallationId();
        // Set before the license check, so the installation ID is shown even when no license is
        // stored.
        tvInstallationId.setText(installationId);

        License lic = licenseManager.getActiveLicense();
        ValidationResult status = licenseManager.getCurrentStatus();

        // With no stored license, every field gets a fixed placeholder, the message still comes
        // from the manager's current status, all features show as unlicensed, and the method
        // returns early.
        if (lic == null) {
            // No License Stored
            tvLicenseStatusBadge.setText("NOT ACTIVATED");
            tvLicenseStatusBadge.setTextColor(Color.parseColor("#FF1744")); // Red
            tvLicenseStatusBadge.setBackgroundResource(R.drawable.bg_badge_unstable);

            tvLicenseId.setText("No Active License");
            tvLicenseExpiresRemaining.setText("Activation Required");
            tvLicenseExpiresRemaining.setTextColor(Color.parseColor("#FF1744")); // Red

            tvValidationMessage.setText(status.getMessage());

            tvBoundUser.setText("User / Organization: None");
            tvBoundDevice.setText("Registered Device: None");
            tvCreatedDate.setText("Created: N/A");
            tvExpiresDate.setText("Expires: N/A");
            tvLastValidated.setText("Last Server Validation: Never");

            tvOfflineGrace.setText("Offline Grace: N/A");
            tvNetworkRestriction.setText("Network Restriction: N/A");

            updateFeatureViews(null);
            return;
        }

        // License exists. Configure Header
        tvLicenseId.setText("License ID: " + lic.getLicenseId());
        // The same authoritative time drives both the remaining-time text and the offline grace
        // countdown below, so the two figures agree.
        long authoritativeTime = licenseManager.getRepository().getCache().getAuthoritativeTime();
        String remainingTime = lic.getFormattedRemainingTime(authoritativeTime);
        tvLicenseExpiresRemaining.setText(remainingTime);

        // The order of checks matters: an unauthorized status wins over grace, so GRACE MODE
        // appears only for an authorized result with grace active. The red badge shows the
        // validation code's name, while the green badge shows the stored license status name held
        // in code.
        LicenseStatus code = lic.getStatus();

        // Badge and colors based on status
        if (!status.isAuthorized()) {
            tvLicenseStatusBadge.setText(status.getCode().name());
            tvLicenseStatusBadge.setTextColor(Color.parseColor("#FF1744")); // Red
            tvLicenseStatusBadge.setBackgroundResource(R.drawable.bg_badge_unstable);
            tvLicenseExpiresRemaining.setTextColor(Color.parseColor("#FF1744")); // Red
        } else if (status.isOfflineGraceActive()) {
            tvLicenseStatusBadge.setText("GRACE MODE");
            tvLicenseStatusBadge.setTextColor(Color.parseColor("#FFB300")); // Amber
            tvLicenseStatusBadge.setBackgroundResource(R.drawable.bg_badge_unstable);
            tvLicenseExpiresRemaining.setTextColor(Color.parseColor("#FFB300")); // Amber
        } else {
            tvLicenseStatusBadge.setText(code.name());
            tvLicenseStatusBadge.setTextColor(Color.parseColor("#00E676")); // Green
            tvLicenseStatusBadge.setBackgroundResource(R.drawable.bg_badge_stable);
            tvLicenseExpiresRemaining.setTextColor(Color.parseColor("#00E676")); // Green
        }

        tvValidationMessage.setText(status.getMessage());

        // Device Details Section
        tvBoundUser.setText("User / Organization: " + (lic.getUserName() != null ? lic.getUserName() : "Registered"));
        // A null user or device name falls back to a fixed label rather than printing "null".
        tvBoundDevice.setText("Registered Device: " + (lic.getDeviceName() != null ? lic.getDeviceName() : "Standard Android Device"));

        // A timestamp of zero or below counts as unset: the created and expiry fields show N/A,
        // and the last validation shows Never.
        tvCreatedDate.setText("Created: " + (lic.getCreatedAt() > 0 ?
                dateFormat.format(new Date(lic.getCreatedAt())) : "N/A"));
        tvExpiresDate.setText("Expires: " + (lic.getExpiresAt() > 0 ?
                dateFormat.format(new Date(lic.getExpiresAt())) : "N/A"));
        tvLastValidated.setText("Last Server Validation: " + (lic.getLastValidatedAt() > 0 ?
                dateFormat.format(new Date(lic.getLastValidatedAt())) : "Never"));

        // Offline grace
        if (lic.getOfflineGraceUntil() > 0) {
            // Worked case: if grace ends 5,400,000 ms after the authoritative time, hours =
            // 5,400,000 / 3,600,000 = 1 and minutes = 1,800,000 / 60,000 = 30, giving "Active (1h
            // 30m remaining)". A difference of zero or less shows EXPIRED.
            long diff = lic.getOfflineGraceUntil() - authoritativeTime;
            if (diff > 0) {
                long hours = diff / (60 * 60 * 1000);
                long minutes = (diff % (60 * 60 * 1000)) / (60 * 1000);
                tvOfflineGrace.setText(String.format(Locale.US, "Offline Grace: Active (%dh %dm remaining)", hours, minutes));
            } else {
                tvOfflineGrace.setText("Offline Grace: EXPIRED");
            }
        } else {
            tvOfflineGrace.setText("Offline Grace: Not Configured");
        }

        if (lic.isIpRestrictionEnabled()) {
            String net = lic.getAllowedNetwork();
            String ip = lic.getAllowedIp();
            String hostIp = licenseManager.getRepository().getHostIpAddress();
            // The allowed network is shown when it is non-null and non-empty, otherwise the
            // allowed IP, with the host IP from the repository shown beside it for comparison.
            tvNetworkRestriction.setText(String.format(Locale.US, "Network Restriction: ENABLED (Allowed: %s, Host IP: %s)", (net != null && !net.isEmpty() ? net : ip), hostIp));
        } else {
            tvNetworkRestriction.setText("Network Restriction: DISABLED");
        }

        updateFeatureViews(lic);
    }

    private void updateFeatureViews(License lic) {
        // A null license, which means none is stored, marks all six features unlicensed; otherwise
        // each row follows hasFeature for its Feature constant.
        setFeatureStatus(featBleScale, "BLE SCALE (Peripheral / GATT Server)",
                lic != null && lic.hasFeature(Feature.BLE_SCALE));

        setFeatureStatus(featClassicSpp, "CLASSIC BLUETOOTH SPP",
                lic != null && lic.hasFeature(Feature.CLASSIC_SPP));

        setFeatureStatus(featPacketLogs, "PACKET LOGS & DEBUGGER",
                lic != null && lic.hasFeature(Feature.PACKET_LOGS));

        setFeatureStatus(featPosEmulator, "POS TERMINAL EMULATOR",
                lic != null && lic.hasFeature(Feature.POS_EMULATOR));

        setFeatureStatus(featHwDiag, "HARDWARE DIAGNOSTICS",
                lic != null && lic.hasFeature(Feature.HARDWARE_DIAGNOSTICS));

        setFeatureStatus(featProtocolConfig, "PROTOCOL CONFIGURATION",
                lic != null && lic.hasFeature(Feature.PROTOCOL_CONFIGURATION));
    }

    /**
     * Enabled rows get a check-mark prefix; disabled ones get a cross prefix and an "(UNLICENSED)"
     * suffix, so state is readable without relying on color.
     */
    private void setFeatureStatus(TextView tv, String name, boolean enabled) {
        if (enabled) {
            tv.setText("✓ " + name);
            tv.setTextColor(Color.parseColor("#00E676")); // Green
        } else {
            tv.setText("✗ " + name + " (UNLICENSED)");
            tv.setTextColor(Color.parseColor("#64748B")); // Gray
        }
    }

    /**
     * Wires the helper buttons. Each quick button writes a fixed key into the field and calls
     * performActivation directly, skipping the empty-key check in the main Activate handler.
     */
    private void initDebugHelpers() {
        // Quick license key profiles to simulate different entitlements
        findViewById(R.id.btnQuickUserA).setOnClickListener(v -> {
            etLicenseKey.setText("VS-USERA-12H-KEY");
            performActivation("VS-USERA-12H-KEY");
        });

        findViewById(R.id.btnQuickUserB).setOnClickListener(v -> {
            etLicenseKey.setText("VS-USERB-30D-KEY");
            performActivation("VS-USERB-30D-KEY");
        });

        findViewById(R.id.btnQuickExpired).setOnClickListener(v -> {
            etLicenseKey.setText("VS-TEST-EXPIRED-KEY");
            performActivation("VS-TEST-EXPIRED-KEY");
        });

        // Toggle Mock Server Reachable
        Button btnToggleServer = findViewById(R.id.btnToggleServerOnline);
        btnToggleServer.setOnClickListener(v -> {
            // When the API is not a MockLicenseApi the click does nothing: the flag, button label
            // and server state stay unchanged.
            if (licenseManager.getRepository().getLicenseApi() instanceof MockLicenseApi) {
                MockLicenseApi mockApi = (MockLicenseApi) licenseManager.getRepository().getLicenseApi();
                debugMockServerReachable = !debugMockServerReachable;
                mockApi.setServerReachable(debugMockServerReachable);
                btnToggleServer.setText(debugMockServerReachable ? "TOGGLE OFFLINE" : "SERVER OFFLINE (TOGGLE)");
                Toast.makeText(this, "Simulated Server Reachable: " + debugMockServerReachable, Toast.LENGTH_SHORT).show();
            }
        });

        // Simulate Admin Renewal
        findViewById(R.id.btnSimulateAdminRenew).setOnClickListener(v -> {
            if (licenseManager.getRepository().getLicenseApi() instanceof MockLicenseApi) {
                MockLicenseApi mockApi = (MockLicenseApi) licenseManager.getRepository().getLicenseApi();
                License lic = licenseManager.getActiveLicense();
                if (lic != null) {
                    // 14 days in milliseconds is 14 × 24 × 60 × 60 × 1000 = 1,209,600,000; the
                    // long literal keeps the arithmetic in long.
                    mockApi.adminRenewLicense(lic.getLicenseId(), 14L * 24 * 60 * 60 * 1000);
                    // Validation then pulls the renewed state into the screen. The toast below
                    // appears as soon as the request starts, before its callback repaints the
                    // screen.
                    performOnlineValidation();
                    Toast.makeText(this, "Admin renewed license on server for +14 days. Re-validated.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "No active license to renew.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
