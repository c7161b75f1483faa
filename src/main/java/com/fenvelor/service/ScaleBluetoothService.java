/*
 * Runs as a foreground service so the app keeps a visible ongoing notification while Bluetooth
 * work continues in the background. On creation it gets the shared BluetoothDeviceManager,
 * registers the low-importance notification channel and then moves itself to the foreground with
 * the first notification. The channel has to exist before that notification is posted. Clients in
 * the same process bind through LocalBinder to get the service instance and call
 * updateNotification to change the notification text.
 */
package com.fenvelor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.ui.MainActivity;
import com.fenvelor.utils.AppLogger;

/**
 * Foreground service that keeps Bluetooth connectivity running in the background.
 */
public class ScaleBluetoothService extends Service {
    private static final String TAG = "ScaleBluetoothService";
    private static final String CHANNEL_ID = "virtual_scale_service_channel";
    private static final int NOTIFICATION_ID = 2001;

    private BluetoothDeviceManager deviceManager;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Returns the running service object itself, so only callers in the same process can use
         * it, with no IPC interface involved.
         */
        public ScaleBluetoothService getService() {
            return ScaleBluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceManager = BluetoothDeviceManager.getInstance(this);
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, buildNotification("Virtual Scale Active", "Ready for weighment"));
        AppLogger.i(TAG, "ScaleBluetoothService created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // Restart automatically if killed by OS
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.i(TAG, "ScaleBluetoothService destroyed");
    }

    /**
     * Update notification content dynamically.
     */
    public void updateNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Posting under the same NOTIFICATION_ID replaces the foreground notification in place
            // instead of adding a second one.
            notificationManager.notify(NOTIFICATION_ID, buildNotification(title, message));
        }
    }

    private Notification buildNotification(String title, String content) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one PendingIntent that
        // opens MainActivity, and FLAG_IMMUTABLE stops other apps from changing its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setOngoing keeps the user from swiping the notification away, and the low priority
        // matches the channel's low importance so the notification shows without sound.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "FenveLor Background Service",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Maintains Bluetooth connectivity for virtual scale weighment");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            // Creating a channel whose id already exists does not fail, so this can run on every
            // onCreate.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
