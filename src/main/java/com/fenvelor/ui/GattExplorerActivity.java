package com.fenvelor.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;

/**
 * GATT explorer: connects to one BLE device and lists its services (work in progress).
 */
public class GattExplorerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gatt_explorer);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }
}
