/*
 * Chooses the Bluetooth permission list by SDK level and uses that same list for both checking and
 * requesting, so the two always agree. The request's outcome comes back to the activity under
 * REQUEST_CODE_BLUETOOTH. Whether Bluetooth is switched on is checked separately, on the default
 * adapter.
 */
package com.fenvelor.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Bluetooth runtime permissions: the SDK 31+ set (scan, connect, advertise) or the older one
 * (Bluetooth, admin, fine location for scans).
 */
public final class PermissionUtils {

    /** MainActivity reads this code in onRequestPermissionsResult. */
    public static final int REQUEST_CODE_BLUETOOTH = 1001;

    private PermissionUtils() {
    }

    /**
     * Returns a fresh array on each call. SDK 31 (S) and above gets the split scan, connect and
     * advertise permissions, and older levels get the legacy pair plus fine location.
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE
            };
        }
        return new String[]{
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    public static boolean hasBluetoothPermissions(Context context) {
        for (String permission : getRequiredPermissions()) {
            // Stops at the first permission not granted, so the result is true only when every
            // listed permission is held.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestBluetoothPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, getRequiredPermissions(), REQUEST_CODE_BLUETOOTH);
    }

    /**
     * Gives false instead of failing when the device has no adapter.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
