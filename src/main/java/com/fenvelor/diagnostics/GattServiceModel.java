/*
 * Wraps one platform GATT service as a snapshot taken at construction: its UUID string, whether it
 * is primary, and a GattCharacteristicModel for each characteristic it held then.
 */
package com.fenvelor.diagnostics;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class representing a single Bluetooth GATT Service.
 */
public class GattServiceModel {
    private final BluetoothGattService service;
    private final String uuid;
    private final boolean isPrimary;
    private final List<GattCharacteristicModel> characteristics = new ArrayList<>();

    public GattServiceModel(BluetoothGattService service) {
        this.service = service;
        // A null service gives an empty UUID, isPrimary false and no characteristics.
        this.uuid = (service != null) ? service.getUuid().toString() : "";
        this.isPrimary = (service != null) && (service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY);

        if (service != null && service.getCharacteristics() != null) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                characteristics.add(new GattCharacteristicModel(characteristic));
            }
        }
    }

    public BluetoothGattService getService() { return service; }
    public String getUuid() { return uuid; }
    public boolean isPrimary() { return isPrimary; }
    /**
     * Returns a copy; the characteristic models inside are shared.
     */
    public List<GattCharacteristicModel> getCharacteristics() { return new ArrayList<>(characteristics); }
}
