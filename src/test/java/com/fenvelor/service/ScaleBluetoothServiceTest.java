/*
 * Checks that launching MainActivity starts ScaleBluetoothService, and that the started service
 * posts its foreground notification. The test takes the intent Robolectric recorded from the
 * launch, builds the service with it and runs create and startCommand. It then reads the
 * notification back from both the service shadow and the NotificationManager, and checks the
 * channel the notification is on.
 */
package com.fenvelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvelor.TestSupport;
import com.fenvelor.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleBluetoothServiceTest {

    @Before
    public void setUp() throws Exception {
        // Clears singleton state left by other tests.
        TestSupport.resetSingletons();
    }

    @Test
    public void startingTheAppPostsTheForegroundNotificationOnItsChannel() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScaleBluetoothService.class.getName(), started.getComponent().getClassName());

        // Runs create, then startCommand with no flags and start id 1; the foreground notification
        // is read only after both.
        ScaleBluetoothService service = Robolectric.buildService(ScaleBluetoothService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Virtual Scale Active", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ready for weighment", shadowOf(notification).getContentText().toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same notification is also posted to the NotificationManager under id 2001, and its
        // channel has low importance.
        assertEquals(notification, shadowOf(manager).getNotification(2001));
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertNotNull(channel);
        assertEquals("FenveLor Background Service", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }
}
