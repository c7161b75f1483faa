/*
 * Shows a live, filterable list of AppLogger entries once the packet-logs feature passes a license
 * check, and lets the user clear, copy or share the logged text. onCreate either shows a blocking
 * dialog and stops, or builds the views, filter buttons and action buttons in that order. onResume
 * registers this activity as an AppLogger listener and reloads every stored entry into the
 * adapter, and onPause unregisters it. New entries arrive through onNewLogEntry and are appended
 * and scrolled into view, while the filter buttons only change what the adapter shows. The count
 * label is refreshed from the adapter after each of these changes.
 */
package com.fenvelor.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.security.Feature;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.ValidationResult;
import com.fenvelor.ui.adapters.PacketLogAdapter;
import com.fenvelor.utils.AppLogger;

public class DebugActivity extends AppCompatActivity implements AppLogger.LogListener {

    /**
     * Stays null when the feature is locked, because view setup is skipped; onResume uses that as
     * its signal to do nothing.
     */
    private PacketLogAdapter adapter;
    private RecyclerView rvPacketLogs;
    private TextView tvLogCount;

    /**
     * The system filter button may be missing from the layout, so it is null-checked wherever it
     * is used, unlike the other four.
     */
    private Button btnFilterAll, btnFilterTx, btnFilterRx, btnFilterErrors, btnFilterSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // ── Security Enforcement Gate ──
        LicenseManager licenseManager = LicenseManager.getInstance(this);
        ValidationResult result = licenseManager.getFeatureValidationResult(Feature.PACKET_LOGS);
        // The dialog cannot be cancelled, so only its two buttons dismiss it and both finish the
        // activity; the early return leaves the adapter and views unset.
        if (!result.isAuthorized()) {
            new AlertDialog.Builder(this)
                .setTitle("FEATURE NOT AVAILABLE")
                .setMessage("Packet Logs & Debugger is locked.\n\nReason: " + result.getMessage())
                .setPositiveButton("Manage License", (dialog, which) -> {
                    // finish() removes this locked screen, so going back from the license screen
                    // does not return here.
                    startActivity(new Intent(this, LicenseDetailsActivity.class));
                    finish();
                })
                .setNegativeButton("Close", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
            return;
        }

        // initViews must run first: it assigns the adapter and buttons that setupFilters and
        // setupActions attach listeners to.
        initViews();
        setupFilters();
        setupActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are not set up while the feature is locked
        if (adapter == null) {
            return;
        }
        // Entries logged while paused are not delivered to this listener, so setEntries reloads
        // the whole AppLogger buffer to catch up before counting.
        AppLogger.addListener(this);
        adapter.setEntries(AppLogger.getEntries());
        updateCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also runs when the feature is locked and this activity was never added as a listener.
        AppLogger.removeListener(this);
    }

    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        tvLogCount = findViewById(R.id.tvLogCount);
        rvPacketLogs = findViewById(R.id.rvPacketLogs);

        adapter = new PacketLogAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // The list fills from the bottom, so the newest entries, which are appended at the end,
        // are in view first.
        lm.setStackFromEnd(true); // Start at bottom
        rvPacketLogs.setLayoutManager(lm);
        rvPacketLogs.setAdapter(adapter);

        btnFilterAll = findViewById(R.id.btnFilterAll);
        btnFilterTx = findViewById(R.id.btnFilterTx);
        btnFilterRx = findViewById(R.id.btnFilterRx);
        btnFilterErrors = findViewById(R.id.btnFilterErrors);
        btnFilterSystem = findViewById(R.id.btnFilterSystem);
    }

    private void setupFilters() {
        btnFilterAll.setOnClickListener(v -> {
            highlightFilter(btnFilterAll);
            adapter.setFilter("ALL");
            updateCount();
        });
        btnFilterTx.setOnClickListener(v -> {
            highlightFilter(btnFilterTx);
            adapter.setFilter("TX");
            updateCount();
        });
        btnFilterRx.setOnClickListener(v -> {
            highlightFilter(btnFilterRx);
            adapter.setFilter("RX");
            updateCount();
        });
        btnFilterErrors.setOnClickListener(v -> {
            highlightFilter(btnFilterErrors);
            adapter.setFilter("ERRORS");
            updateCount();
        });
        if (btnFilterSystem != null) {
            btnFilterSystem.setOnClickListener(v -> {
                highlightFilter(btnFilterSystem);
                adapter.setFilter("SYSTEM");
                updateCount();
            });
        }
    }

    /**
     * Resets every filter button to the grey inactive colour, then paints only the given one cyan,
     * so one button appears selected at a time.
     */
    private void highlightFilter(Button active) {
        btnFilterAll.setTextColor(Color.parseColor("#94A3B8"));
        btnFilterTx.setTextColor(Color.parseColor("#94A3B8"));
        btnFilterRx.setTextColor(Color.parseColor("#94A3B8"));
        btnFilterErrors.setTextColor(Color.parseColor("#94A3B8"));
        if (btnFilterSystem != null) {
            btnFilterSystem.setTextColor(Color.parseColor("#94A3B8"));
        }
        active.setTextColor(Color.parseColor("#00E5FF"));
    }

    private void setupActions() {
        findViewById(R.id.btnClearLogs).setOnClickListener(v -> {
            // Empties the shared AppLogger buffer as well as this view, so later copies and
            // exports contain only entries logged afterwards.
            AppLogger.clear();
            adapter.clear();
            updateCount();
            Toast.makeText(this, "Logs cleared", Toast.LENGTH_SHORT).show();
        });

        findViewById(R.id.btnCopyLogs).setOnClickListener(v -> {
            // Copy and export both take the whole AppLogger buffer, whatever filter is currently
            // active.
            String logs = AppLogger.exportToString();
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, nothing is copied and no toast appears.
            if (cm != null) {
                ClipData clip = ClipData.newPlainText("FenveLor Packet Logs", logs);
                cm.setPrimaryClip(clip);
                Toast.makeText(this, "Logs copied to clipboard!", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnExportLogs).setOnClickListener(v -> {
            String logs = AppLogger.exportToString();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, logs);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FenveLor Packet Debugger Logs");
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Export Packet Logs"));
        });
    }

    private void updateCount() {
        // Counts what the adapter currently holds; for example 12 items gives "12 entries".
        tvLogCount.setText(adapter.getItemCount() + " entries");
    }

    @Override
    public void onNewLogEntry(AppLogger.LogEntry entry) {
        adapter.addEntry(entry);
        // Scrolls to the last index, which is the entry just added; with one entry that is
        // position 0.
        rvPacketLogs.scrollToPosition(adapter.getItemCount() - 1);
        updateCount();
    }

    @Override
    public void onLogsCleared() {
        // Keeps the view in step when the logger buffer is cleared elsewhere while this screen is
        // listening.
        adapter.clear();
        updateCount();
    }
}
