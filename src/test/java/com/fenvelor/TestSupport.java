package com.fenvelor;

import android.content.Context;

import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.security.DeviceIdentityManager;
import com.fenvelor.security.Feature;
import com.fenvelor.security.License;
import com.fenvelor.security.LicenseCache;
import com.fenvelor.security.LicenseManager;
import com.fenvelor.security.LicenseStatus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * Shared by the tests: fresh singletons for each test's new application, and an active licence
 * that a test saves into the cache itself, bound to this installation. No key is made and the
 * check is not passed: the app validates the cached licence as it always does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The singletons keep the first test's application context; each test starts without them. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{BluetoothDeviceManager.class, LicenseManager.class, DeviceIdentityManager.class}) {
            Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Saves an ACTIVE licence for this installation, valid for 30 days, with the given features. */
    public static License seedActiveLicense(Feature... features) {
        Context context = context();
        long now = System.currentTimeMillis();
        String installationId = LicenseManager.getInstance(context).getInstallationId();
        EnumSet<Feature> set = features.length == 0 ? EnumSet.allOf(Feature.class) : EnumSet.copyOf(Arrays.asList(features));
        License license = new License("LIC-TEST-0001", installationId, "Test Operator", "Test Device",
                LicenseStatus.ACTIVE, now, now + 30L * 24 * 60 * 60 * 1000, "", "", false,
                0L, now, now, set);
        new LicenseCache(context).saveLicense(license, now);
        return license;
    }
}
