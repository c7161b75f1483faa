/*
 * Lists BluetoothDevice objects, each with its last reported signal strength and a connect button.
 * addOrUpdateDevice keeps one row per exact address string. It stores the RSSI in a side map keyed
 * by address and puts the device object in the ordered list, and onBindViewHolder joins the two by
 * address. clear empties both collections together, so the map holds no entries for rows that are
 * gone.
 */
package com.fenvelor.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    public interface OnDeviceClickListener {
        void onDeviceConnectClicked(BluetoothDevice device);
    }

    private final List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Last RSSI per address. It is written on every update, before the row position is looked up,
     * and read back only while binding.
     */
    private final Map<String, Integer> rssiMap = new HashMap<>();
    private final OnDeviceClickListener listener;

    public DeviceListAdapter(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Devices with no address are dropped. Matching uses case-sensitive equals, so the same
     * address in a different letter case gives a second row. On a match the new device object
     * takes the existing index and that row is notified; otherwise the device is appended at the
     * end.
     */
    public synchronized void addOrUpdateDevice(BluetoothDevice device, int rssi) {
        if (device == null || device.getAddress() == null) return;
        String address = device.getAddress();
        rssiMap.put(address, rssi);

        int index = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            if (address.equals(deviceList.get(i).getAddress())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            deviceList.set(index, device);
            notifyItemChanged(index);
        } else {
            deviceList.add(device);
            notifyItemInserted(deviceList.size() - 1);
        }
    }

    public synchronized void clear() {
        deviceList.clear();
        rssiMap.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        BluetoothDevice device = deviceList.get(position);
        String name = device.getName();
        // A null, empty or whitespace-only name such as "  " falls back to the placeholder label.
        holder.tvName.setText((name == null || name.trim().isEmpty()) ? "Unnamed Bluetooth Device" : name);
        holder.tvAddress.setText(device.getAddress());

        Integer rssi = rssiMap.get(device.getAddress());
        // A value of 0 hides the RSSI line, the same as a missing entry; -58 would show as "RSSI:
        // -58 dBm". Visibility is set in both branches because a recycled row keeps the state of
        // the device it showed before.
        if (rssi != null && rssi != 0) {
            holder.tvRssi.setText("RSSI: " + rssi + " dBm");
            holder.tvRssi.setVisibility(View.VISIBLE);
        } else {
            holder.tvRssi.setVisibility(View.GONE);
        }

        holder.btnConnect.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeviceConnectClicked(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;
        final TextView tvRssi;
        final Button btnConnect;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvDeviceName);
            tvAddress = itemView.findViewById(R.id.tvDeviceAddress);
            tvRssi = itemView.findViewById(R.id.tvDeviceRssi);
            btnConnect = itemView.findViewById(R.id.btnConnectItem);
        }
    }
}
