/*
 * Lets the user edit scale connection and protocol settings, save them, and view the license
 * status panel. onCreate binds the views, fills them from the settings repository and the stored
 * protocol profile, then wires the license controls. onResume refreshes the license panel each
 * time the screen comes back. The spinner, the import dialog and save all share currentProfile:
 * picking a default or importing JSON replaces it and refills the token fields, and save writes
 * the fields back into it. Saving is refused unless the license allows protocol configuration;
 * otherwise it writes to the repository, asks the device manager to reload, and closes the screen.
 */
package com.fenvelor.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.protocol.ProtocolConfig;
import com.fenvelor.protocol.ProtocolProfileManager;
import com.fenvelor.security.License;
import com.fenvelor.security.LicenseApi;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.ValidationResult;
import com.fenvelor.storage.SettingsRepository;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Shared instances obtained in onCreate; the repository is the one the device manager hands
     * out, so writes here go to the same store it reads.
     */
    private BluetoothDeviceManager deviceManager;
    private SettingsRepository settingsRepository;
    private LicenseManager licenseManager;

    private Spinner spinnerProfile;
    private EditText etStableToken, etUnstableToken, etGrossToken, etNetToken, etDelimiter, etUnit, etRequestTriggers;
    private EditText etBleServiceUuid, etBleCharUuid, etSppUuid;
    private CheckBox cbContinuous;
    private EditText etInterval, etPrecision, etMinWeight, etMaxWeight;

    // Auth Audit UI Panel Elements
    private TextView tvSettingsAuditBadge, tvSettingsInstallationId, tvSettingsAuditDevice, tvSettingsAuditIp, tvSettingsAuditExpiry;
    private Button btnOpenLicenseDetails;
    private View layoutSettingsDebugProfiles;
    private Button btnSettingsUserA, btnSettingsUserB;

    /**
     * Default profiles in spinner order, so spinner positions 0 to size-1 map directly to entries
     * here.
     */
    private List<ProtocolConfig> profileList;
    /**
     * Profile being edited: the stored config at start, a chosen default, or an imported one. Save
     * writes the token fields into this object.
     */
    private ProtocolConfig currentProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // These must be set before initViews and the loaders run, since those methods call into
        // all three.
        deviceManager = BluetoothDeviceManager.getInstance(this);
        settingsRepository = deviceManager.getSettingsRepository();
        licenseManager = LicenseManager.getInstance(this);

        // Views are bound first because loadSettingsIntoUi and setupAuthAudit dereference the
        // fields it assigns.
        initViews();
        loadSettingsIntoUi();
        setupAuthAudit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads license state so changes made in LicenseDetailsActivity show up after returning
        // here.
        updateAuditUi();
    }

    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        
        spinnerProfile = findViewById(R.id.spinnerProfile);
        etStableToken = findViewById(R.id.etStableToken);
        etUnstableToken = findViewById(R.id.etUnstableToken);
        etGrossToken = findViewById(R.id.etGrossToken);
        etNetToken = findViewById(R.id.etNetToken);
        etDelimiter = findViewById(R.id.etDelimiter);
        etUnit = findViewById(R.id.etUnit);
        etRequestTriggers = findViewById(R.id.etRequestTriggers);

        etBleServiceUuid = findViewById(R.id.etBleServiceUuid);
        etBleCharUuid = findViewById(R.id.etBleCharUuid);
        etSppUuid = findViewById(R.id.etSppUuid);

        cbContinuous = findViewById(R.id.cbContinuous);
        etInterval = findViewById(R.id.etInterval);
        etPrecision = findViewById(R.id.etPrecision);
        etMinWeight = findViewById(R.id.etMinWeight);
        etMaxWeight = findViewById(R.id.etMaxWeight);

        // Auth Audit Panel Bindings
        tvSettingsAuditBadge = findViewById(R.id.tvSettingsAuditBadge);
        tvSettingsInstallationId = findViewById(R.id.tvSettingsInstallationId);
        tvSettingsAuditDevice = findViewById(R.id.tvSettingsAuditDevice);
        tvSettingsAuditIp = findViewById(R.id.tvSettingsAuditIp);
        tvSettingsAuditExpiry = findViewById(R.id.tvSettingsAuditExpiry);
        btnOpenLicenseDetails = findViewById(R.id.btnOpenLicenseDetails);
        layoutSettingsDebugProfiles = findViewById(R.id.layoutSettingsDebugProfiles);
        btnSettingsUserA = findViewById(R.id.btnSettingsUserA);
        btnSettingsUserB = findViewById(R.id.btnSettingsUserB);

        findViewById(R.id.btnSaveSettings).setOnClickListener(v -> saveSettings());
        findViewById(R.id.btnExportProfile).setOnClickListener(v -> exportProfileJson());
        findViewById(R.id.btnImportProfile).setOnClickListener(v -> showImportDialog());
    }

    private void setupAuthAudit() {
        // The details button is optional in the layout; when it is absent no listener is set and
        // the rest of the panel still works.
        if (btnOpenLicenseDetails != null) {
            btnOpenLicenseDetails.setOnClickListener(v -> {
                Intent intent = new Intent(this, LicenseDetailsActivity.class);
                startActivity(intent);
            });
        }
        btnSettingsUserA.setOnClickListener(this::activateUserA);
        btnSettingsUserB.setOnClickListener(this::activateUserB);

        updateAuditUi();
    }

    private void activateUserA(View v) {
        // The key is a fixed string sent to activateLicense; on success the panel is refreshed
        // before the toast, and on error only the message is shown while errorCode is ignored.
        String keyA = "VS-USERA-12H-KEY";
        licenseManager.activateLicense(keyA, new LicenseApi.Callback<ValidationResult>() {
            @Override
            public void onSuccess(ValidationResult result) {
                updateAuditUi();
                Toast.makeText(SettingsActivity.this, "Activated Mock User A (12h)", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(SettingsActivity.this, "Activation Error: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void activateUserB(View v) {
        // Same flow as activateUserA with a different fixed key.
        String keyB = "VS-USERB-30D-KEY";
        licenseManager.activateLicense(keyB, new LicenseApi.Callback<ValidationResult>() {
            @Override
            public void onSuccess(ValidationResult result) {
                updateAuditUi();
                Toast.makeText(SettingsActivity.this, "Activated Mock User B (30d)", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(SettingsActivity.this, "Activation Error: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the whole audit panel from the license manager, so it is safe to call repeatedly
     * from onCreate, onResume and activation callbacks.
     */
    private void updateAuditUi() {
        if (tvSettingsInstallationId != null) {
            tvSettingsInstallationId.setText("Installation ID: " + licenseManager.getInstallationId());
        }

        License l = licenseManager.getActiveLicense();
        ValidationResult status = licenseManager.getCurrentStatus();

        // Three states: authorized and in offline grace (amber), authorized and online (green), or
        // anything else (red). A license object alone is not enough; the status must also be
        // authorized.
        if (l != null && status.isAuthorized()) {
            if (status.isOfflineGraceActive()) {
                tvSettingsAuditBadge.setText("GRACE");
                tvSettingsAuditBadge.setTextColor(Color.parseColor("#FFB300")); // Amber
                tvSettingsAuditBadge.setBackgroundResource(R.drawable.bg_badge_unstable);

                tvSettingsAuditDevice.setText("License: " + l.getLicenseId() + " (" + l.getUserName() + ")");
                tvSettingsAuditExpiry.setText("Session Expiry: Offline Grace Active");
                tvSettingsAuditExpiry.setTextColor(Color.parseColor("#FFB300"));
            } else {
                tvSettingsAuditBadge.setText("ACTIVE");
                tvSettingsAuditBadge.setTextColor(Color.parseColor("#00E676")); // Mint green
                tvSettingsAuditBadge.setBackgroundResource(R.drawable.bg_badge_stable);

                tvSettingsAuditDevice.setText("License: " + l.getLicenseId() + " (" + l.getUserName() + ")");
                // Remaining time is computed against the time held in the repository cache rather
                // than the device clock.
                long time = licenseManager.getRepository().getCache().getAuthoritativeTime();
                tvSettingsAuditExpiry.setText("Session Expiry: " + l.getFormattedRemainingTime(time));
                tvSettingsAuditExpiry.setTextColor(Color.parseColor("#00E676"));
            }
        } else {
            // Only NOT_ACTIVATED gets a spaced label; every other code is shown by its enum name
            // as is.
            tvSettingsAuditBadge.setText(status.getCode() == ValidationResult.Code.NOT_ACTIVATED ? "NOT ACTIVATED" : status.getCode().name());
            tvSettingsAuditBadge.setTextColor(Color.parseColor("#FF1744")); // Red
            tvSettingsAuditBadge.setBackgroundResource(R.drawable.bg_badge_unstable);

            tvSettingsAuditDevice.setText("License: No Active License");
            tvSettingsAuditExpiry.setText("Session Expiry: " + status.getMessage());
            tvSettingsAuditExpiry.setTextColor(Color.parseColor("#FF1744"));
        }

        String ip = licenseManager.getRepository().getHostIpAddress();
        // With no license the suffix is always Unrestricted; with a license it follows that
        // license's IP restriction flag.
        tvSettingsAuditIp.setText("Host IP: " + ip + (l != null && l.isIpRestrictionEnabled() ? " (Restricted)" : " (Unrestricted)"));
    }

    private void loadSettingsIntoUi() {
        etBleServiceUuid.setText(settingsRepository.getBleServiceUuid());
        etBleCharUuid.setText(settingsRepository.getBleCharacteristicUuid());
        etSppUuid.setText(settingsRepository.getSppUuid());

        String mode = settingsRepository.getTransmissionMode();
        // Only the exact value CONTINUOUS ticks the box; any other stored mode leaves it unticked,
        // and saving then writes REQUEST_RESPONSE.
        cbContinuous.setChecked("CONTINUOUS".equals(mode));
        
        etInterval.setText(String.valueOf(settingsRepository.getTransmissionInterval()));
        etPrecision.setText(String.valueOf(settingsRepository.getPrecision()));
        etMinWeight.setText(String.valueOf(settingsRepository.getMinWeight()));
        etMaxWeight.setText(String.valueOf(settingsRepository.getMaxWeight()));

        profileList = ProtocolProfileManager.getDefaultProfiles();
        currentProfile = settingsRepository.getProtocolConfig();

        List<String> profileNames = new ArrayList<>();
        // If the stored profile name matches no default, the index stays 0. With three defaults
        // named A, B, C and a stored profile named B, the loop ends with currentIndex 1.
        int currentIndex = 0;
        for (int i = 0; i < profileList.size(); i++) {
            profileNames.add(profileList.get(i).getProfileName());
            if (profileList.get(i).getProfileName().equals(currentProfile.getProfileName())) {
                currentIndex = i;
            }
        }
        // Appended after all defaults, so its position equals profileList.size().
        profileNames.add("Custom Profile");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, profileNames);
        spinnerProfile.setAdapter(adapter);
        spinnerProfile.setSelection(currentIndex, false); // selects now, so the listener below does not refill the fields

        // Fields show the stored profile, not the list entry at currentIndex, so edits saved
        // earlier are what the user sees.
        populateProfileFields(currentProfile);

        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing Custom Profile (position profileList.size()) keeps currentProfile and
                // the typed fields unchanged.
                if (position < profileList.size()) {
                    currentProfile = profileList.get(position);
                    populateProfileFields(currentProfile);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void populateProfileFields(ProtocolConfig config) {
        // Does nothing on null, leaving whatever text the fields already hold.
        if (config == null) return;
        etStableToken.setText(config.getStableStatus());
        etUnstableToken.setText(config.getUnstableStatus());
        etGrossToken.setText(config.getGrossStatus());
        etNetToken.setText(config.getNetStatus());
        etDelimiter.setText(config.getDelimiter());
        etUnit.setText(config.getUnit());
        etRequestTriggers.setText(config.getRequestTriggers());
    }

    /**
     * Writes every field back and closes the screen, or shows a dialog and changes nothing when
     * the feature is locked.
     */
    private void saveSettings() {
        // Feature Gate Authorization
        com.fenvelor.security.ValidationResult configRes = licenseManager.getFeatureValidationResult(com.fenvelor.security.Feature.PROTOCOL_CONFIGURATION);
        // Checked before any write, so a locked license leaves both the repository and
        // currentProfile untouched.
        if (!configRes.isAuthorized()) {
            new AlertDialog.Builder(this)
                    .setTitle("FEATURE NOT AVAILABLE")
                    .setMessage("Protocol Configuration is locked by license policy.\n\nReason: " + configRes.getMessage())
                    .setPositiveButton("Manage License", (dialog, which) -> startActivity(new Intent(this, LicenseDetailsActivity.class)))
                    .setNegativeButton("Close", null)
                    .show();
            return;
        }

        // Ensures there is an object to receive the field values even if no profile was loaded.
        if (currentProfile == null) {
            currentProfile = new ProtocolConfig();
        }
        
        currentProfile.setStableStatus(etStableToken.getText().toString().trim());
        currentProfile.setUnstableStatus(etUnstableToken.getText().toString().trim());
        currentProfile.setGrossStatus(etGrossToken.getText().toString().trim());
        currentProfile.setNetStatus(etNetToken.getText().toString().trim());
        // Not trimmed, unlike the other tokens, because trimming would turn a space or tab
        // delimiter into an empty string.
        currentProfile.setDelimiter(etDelimiter.getText().toString());
        currentProfile.setUnit(etUnit.getText().toString().trim());
        currentProfile.setRequestTriggers(etRequestTriggers.getText().toString().trim());

        settingsRepository.setProtocolConfig(currentProfile);

        settingsRepository.setBleServiceUuid(etBleServiceUuid.getText().toString().trim());
        settingsRepository.setBleCharacteristicUuid(etBleCharUuid.getText().toString().trim());
        settingsRepository.setSppUuid(etSppUuid.getText().toString().trim());

        settingsRepository.setTransmissionMode(cbContinuous.isChecked() ? "CONTINUOUS" : "REQUEST_RESPONSE");
        // Empty or non-numeric input leaves the stored value unchanged; for example 2.5 in the
        // interval field makes parseInt throw and nothing is written.
        try {
            settingsRepository.setTransmissionInterval(Integer.parseInt(etInterval.getText().toString().trim()));
        } catch (NumberFormatException ignored) {}

        try {
            settingsRepository.setPrecision(Integer.parseInt(etPrecision.getText().toString().trim()));
        } catch (NumberFormatException ignored) {}

        // Both weights share one try, so they are written in order and parsing stops at the first
        // bad value.
        try {
            settingsRepository.setMinWeight(Float.parseFloat(etMinWeight.getText().toString().trim()));
            settingsRepository.setMaxWeight(Float.parseFloat(etMaxWeight.getText().toString().trim()));
        } catch (NumberFormatException ignored) {}

        // Runs only after every repository write above, so both calls see the values from this
        // save.
        deviceManager.loadProtocol();
        deviceManager.reconfigureActiveTransport();

        Toast.makeText(this, "Settings saved successfully", Toast.LENGTH_SHORT).show();
        // Closes the screen only on the authorized path; the locked path returns earlier and stays
        // here.
        finish();
    }

    private void exportProfileJson() {
        // Falls back to the stored config when nothing has been loaded, so export always has a
        // profile to serialize.
        if (currentProfile == null) {
            currentProfile = settingsRepository.getProtocolConfig();
        }
        String json = currentProfile.toJson();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Protocol Profile JSON", json);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Profile JSON copied to clipboard!", Toast.LENGTH_LONG).show();
        }
    }

    private void showImportDialog() {
        // Built fresh for each dialog so earlier pasted text does not carry over.
        EditText et = new EditText(this);
        et.setHint("Paste Profile JSON here...");
        et.setPadding(24, 24, 24, 24);

        new AlertDialog.Builder(this)
                .setTitle("Import Protocol Profile")
                .setMessage("Paste a valid JSON protocol configuration:")
                .setView(et)
                .setPositiveButton("IMPORT", (dialog, which) -> {
                    String json = et.getText().toString().trim();
                    // Blank input closes the dialog with no change and no message.
                    if (!json.isEmpty()) {
                        try {
                            new org.json.JSONObject(json); // fromJson swallows parse errors; this throws
                            ProtocolConfig imported = ProtocolConfig.fromJson(json);
                            // Only replaces the in-memory profile and the fields; nothing is
                            // stored until the user presses Save.
                            currentProfile = imported;
                            populateProfileFields(currentProfile);
                            Toast.makeText(this, "Profile imported: " + currentProfile.getProfileName(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(this, "Invalid JSON format", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }
}
