package com.fenvelor.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe singleton entry point for license checks, activation and state observers.
 */
public class LicenseManager {

    /**
     * Read and written only under the class lock in getInstance and setInstanceForTesting.
     */
    private static LicenseManager sInstance;
    private final Context context;
    private final List<LicenseStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler;

    private LicenseRepository repository;

    /**
     * mainHandler stays null when there is no main Looper, and notifyListeners then delivers
     * synchronously on the calling thread.
     */
    private LicenseManager(Context context) {
        this.context = context;
        this.repository = new LicenseRepository(context);
        Handler tempHandler = null;
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                tempHandler = new Handler(mainLooper);
            }
        } catch (Throwable t) {
            // Unit test environment stubbing or exceptions
        }
        this.mainHandler = tempHandler;
    }

    /**
     * Retrieves or creates the centralized License manager singleton.
     *
     * @param context Application context.
     * @return singleton license manager.
     */
    public static synchronized LicenseManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton does not hold an Activity. A
            // null context throws here.
            sInstance = new LicenseManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Injects a mock instance for testing mode.
     *
     * @param mockInstance test instance.
     */
    public static synchronized void setInstanceForTesting(LicenseManager mockInstance) {
        sInstance = mockInstance;
    }

    /**
     * Injects a mock/custom repository for test configuration.
     *
     * @param mockRepo testing repository.
     */
    public synchronized void setRepositoryForTesting(LicenseRepository mockRepo) {
        this.repository = mockRepo;
    }

    /**
     * Gets the active repository.
     */
    public synchronized LicenseRepository getRepository() {
        return repository;
    }

    /**
     * Returns unique installation ID for the current device.
     */
    public synchronized String getInstallationId() {
        // "VS-UNKNOWN" matches the fallback the repository sends in requests.
        return (repository != null && repository.getIdentityManager() != null) ?
                repository.getIdentityManager().getInstallationId() : "VS-UNKNOWN";
    }

    /**
     * Returns the cached active License if present.
     */
    public synchronized License getActiveLicense() {
        return repository != null ? repository.getCachedLicense() : null;
    }

    public synchronized License getCurrentLicense() {
        return getActiveLicense();
    }

    /**
     * Verifies authorization state for a feature locally (fast check).
     *
     * @param feature feature to query.
     * @return true if feature is unlocked by valid active license.
     */
    public synchronized boolean isFeatureAllowed(Feature feature) {
        ValidationResult result = getFeatureValidationResult(feature);
        return result.isAuthorized();
    }

    /**
     * Retrieves explicit local validation result with failure reason for a specific feature.
     *
     * @param feature feature.
     * @return ValidationResult outcome.
     */
    public synchronized ValidationResult getFeatureValidationResult(Feature feature) {
        // Without a repository every feature is denied as NOT_ACTIVATED.
        if (repository == null) {
            return ValidationResult.denied(ValidationResult.Code.NOT_ACTIVATED, "License system uninitialized.");
        }
        return repository.validateLocal(feature);
    }

    /**
     * Retrieves current local validation status.
     */
    public synchronized ValidationResult getCurrentStatus() {
        // Passes a null feature, the same value the repository validates with after activation and
        // refresh.
        return getFeatureValidationResult(null);
    }

    /**
     * Observer interface to track license status transitions.
     */
    public interface LicenseStateListener {
        void onLicenseStateChanged(ValidationResult result, License license);
    }

    /**
     * Subscribes to license changes.
     */
    public synchronized void addListener(LicenseStateListener listener) {
        // Duplicate registrations, by equals, are ignored, so each listener gets one call per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unsubscribes from license changes.
     */
    public synchronized void removeListener(LicenseStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized void notifyListeners(ValidationResult result, License license) {
        // A copy is iterated because a synchronous listener may add or remove listeners on this
        // same thread. The lock is reentrant, so editing the live list mid-loop would throw
        // ConcurrentModificationException.
        List<LicenseStateListener> listenersCopy = new ArrayList<>(listeners);
        for (LicenseStateListener l : listenersCopy) {
            if (mainHandler != null) {
                // The posted call runs on the main thread after this method returns, with the
                // result and license captured now.
                mainHandler.post(() -> l.onLicenseStateChanged(result, license));
            } else {
                // Local JUnit tests may run without Looper, execute synchronously
                l.onLicenseStateChanged(result, license);
            }
        }
    }

    /**
     * Triggers activation flow, saves success locally, and updates observers.
     *
     * @param licenseKey license key.
     * @param callback   results receiver.
     */
    public synchronized void activateLicense(String licenseKey, LicenseApi.Callback<ValidationResult> callback) {
        if (repository == null) {
            if (callback != null) callback.onError(500, "Repository unavailable.");
            return;
        }
        // Listeners are notified only on success. Errors go to the callback alone, and the license
        // passed is read back from the cache after the repository saved it.
        repository.activate(licenseKey, new LicenseApi.Callback<ValidationResult>() {
            @Override
            public void onSuccess(ValidationResult result) {
                notifyListeners(result, getActiveLicense());
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (callback != null) callback.onError(code, errorMessage);
            }
        });
    }

    /**
     * Triggers online refresh check and notifies observers with the result.
     *
     * @param callback results receiver.
     */
    public synchronized void refreshValidation(LicenseApi.Callback<ValidationResult> callback) {
        if (repository == null) {
            if (callback != null) callback.onError(500, "Repository unavailable.");
            return;
        }
        // On a network error the repository still calls onSuccess with an offline result, so
        // listeners are notified in that case too.
        repository.validateOnline(new LicenseApi.Callback<ValidationResult>() {
            @Override
            public void onSuccess(ValidationResult result) {
                notifyListeners(result, getActiveLicense());
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (callback != null) callback.onError(code, errorMessage);
            }
        });
    }

    /**
     * Clears license data and notifies observers.
     */
    public synchronized void clearLicense() {
        if (repository != null) {
            repository.clearLicense();
        }
        // Listeners are notified even when there is no repository, always with a null license.
        notifyListeners(ValidationResult.denied(ValidationResult.Code.NOT_ACTIVATED, "License cleared."), null);
    }
}
