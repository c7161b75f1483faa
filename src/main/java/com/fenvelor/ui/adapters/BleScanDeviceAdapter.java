/*
 * Shows Bluetooth LE advertisement records as a scrolling list, one row per device address, and
 * passes row button taps to a listener. Scan results arrive through addOrUpdate, which either
 * replaces the row whose address matches ignoring case or appends a new row, and sends only that
 * row's RecyclerView notification. clear empties the list with a full refresh. onBindViewHolder
 * reads the list by position and writes name, address, signal, service UUIDs and manufacturer data
 * into the views that DeviceViewHolder looks up once per row.
 */
package com.fenvelor.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;
import com.fenvelor.diagnostics.BleAdvRecord;

import java.util.ArrayList;
import java.util.List;

public class BleScanDeviceAdapter extends RecyclerView.Adapter<BleScanDeviceAdapter.DeviceViewHolder> {

    /**
     * Callbacks for the two row buttons; each receives the record bound to the row that was
     * tapped.
     */
    public interface OnDeviceActionListener {
        void onDetailsClicked(BleAdvRecord record);
        void onConnectInspectClicked(BleAdvRecord record);
    }

    /**
     * Holds at most one record per address, in first-seen order, and its indices are the adapter
     * positions.
     */
    private final List<BleAdvRecord> records = new ArrayList<>();
    private final OnDeviceActionListener listener;

    public BleScanDeviceAdapter(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replacing in place keeps a device at its first position, so a later advertisement from
     * address AA:BB, even reported as aa:bb, updates row 0 rather than adding a second row. The
     * loop stops at the first match.
     */
    public synchronized void addOrUpdate(BleAdvRecord newRecord) {
        if (newRecord == null) return;
        boolean updated = false;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getDeviceAddress().equalsIgnoreCase(newRecord.getDeviceAddress())) {
                records.set(i, newRecord);
                notifyItemChanged(i);
                updated = true;
                break;
            }
        }
        if (!updated) {
            records.add(newRecord);
            // The new record sits at the last index, so with three rows already present this
            // notifies position 3.
            notifyItemInserted(records.size() - 1);
        }
    }

    public synchronized void clear() {
        records.clear();
        // A full refresh is used because every position goes away at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scan_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        BleAdvRecord record = records.get(position);
        holder.tvName.setText(record.getDeviceName());
        holder.tvAddress.setText(record.getDeviceAddress());
        // An RSSI of -70 is shown as "-70 dBm".
        holder.tvRssi.setText(record.getRssi() + " dBm");

        if (record.getServiceUuids().isEmpty()) {
            holder.tvServices.setText("Service UUIDs: None advertised");
        } else {
            holder.tvServices.setText("UUIDs: " + String.join(", ", record.getServiceUuids()));
        }

        if (record.getManufacturerDataList().isEmpty()) {
            holder.tvManufacturer.setText("Manufacturer Data: None");
        } else {
            holder.tvManufacturer.setText("Mfg: " + String.join(" | ", record.getManufacturerDataList()));
        }

        // The lambdas capture the record bound now. After addOrUpdate replaces that record, the
        // change notification rebinds the row, so taps then pass the newer record. With a null
        // listener the taps do nothing.
        holder.btnDetails.setOnClickListener(v -> {
            if (listener != null) listener.onDetailsClicked(record);
        });

        holder.btnConnect.setOnClickListener(v -> {
            if (listener != null) listener.onConnectInspectClicked(record);
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Caches the row's child views so binding does not search the layout on every scroll.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;
        final TextView tvRssi;
        final TextView tvServices;
        final TextView tvManufacturer;
        final Button btnDetails;
        final Button btnConnect;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvScanDeviceName);
            tvAddress = itemView.findViewById(R.id.tvScanAddress);
            tvRssi = itemView.findViewById(R.id.tvScanRssi);
            tvServices = itemView.findViewById(R.id.tvScanServices);
            tvManufacturer = itemView.findViewById(R.id.tvScanManufacturer);
            btnDetails = itemView.findViewById(R.id.btnDetails);
            btnConnect = itemView.findViewById(R.id.btnConnectInspect);
        }
    }
}
