/*
 * Tests the keyboard-install reminder service under Robolectric: scheduling an alarm, showing the
 * notification only while the keyboard package is missing, handling a tap on it, and cancelling.
 * Service starts go through Robolectric's service controller, and alarms, notifications,
 * broadcasts and started activities are read back from shadows. Each test first resets the
 * service's static preference field, so no earlier test's stored state leaks in.
 */
package com.bralerix.plugin.promotion;

import static com.bralerix.plugin.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.bralerix.plugin.TestSupport;
import com.bralerix.plugin.activities.SplashActivity;
import com.kika.thememodule.ImeStateManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class KeyboardInstallNotificationServiceTest {
    private static final String NOTIFY = "com.kikatech.theme.action.NOTIFY_INSTALL_KEYBOARD";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private boolean startStops(String action) {
        // Creates the service, delivers one start command carrying the action, and reports whether
        // the service stopped itself, which every action handled here is expected to do.
        return shadowOf(Robolectric.buildService(KeyboardInstallNotificationService.class, new Intent(action))
            .create().startCommand(0, 1).get()).isStoppedBySelf();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void scheduleSetsAlarmInAMinuteAndBroadcastsCancel() {
        long now = System.currentTimeMillis();
        KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // An RTC alarm fires on wall-clock time without waking the device; it must fall 60 s from
        // now, within a 1 s tolerance.
        assertEquals(now + 60 * 1000, alarm.triggerAtTime, 1000);
        assertEquals(NOTIFY, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Scheduling also broadcasts a cancel action carrying this app's package name, and it must
        // be the first broadcast sent.
        Intent cancel = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.kikatech.theme.action.CANCEL_KEYBOARD_INSTALL_NOTIFICATION", cancel.getAction());
        assertEquals(app.getPackageName(), cancel.getStringExtra("com.kikatech.theme.extra.PKG_NAME"));
    }

    @Test
    public void reminderShowsOnceWhileTheKeyboardIsMissing() {
        assertTrue(startStops(NOTIFY));
        Notification notification = notifications().get(0);
        assertEquals("Install the keyboard", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification sends the same action with _CLICK appended back to the service.
        assertEquals(NOTIFY + "_CLICK", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        assertEquals(1, events("keyboard_install_notification"));

        // Once the reminder has been shown, scheduling does nothing, so no alarm is set.
        KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
        assertNull(alarm());
    }

    @Test
    public void reminderIsNotShownOnceTheKeyboardIsInstalled() {
        // Registering the keyboard package that ImeStateManager names makes the service skip the
        // notification and log cancel_due_install_on_show instead.
        TestSupport.install(ImeStateManager.getInstance().getKikaIMEName(app));
        assertTrue(startStops(NOTIFY));
        assertTrue(notifications().isEmpty());
        assertEquals(1, events("cancel_due_install_on_show"));
    }

    @Test
    public void clickOpensSplashAndRemovesTheReminder() {
        startStops(NOTIFY);
        startStops(NOTIFY + "_CLICK");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The splash opens in a new task with the activities above it cleared; NEW_TASK is
        // required when an activity is started from a service.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void cancelDropsTheScheduleAndTheReminder() {
        KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
        startStops(NOTIFY);
        KeyboardInstallNotificationService.cancel("cancel_test");
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, showing that the
        // alarm's intent was cancelled.
        assertNull(PendingIntent.getService(app, 0, new Intent(app, KeyboardInstallNotificationService.class)
            .setAction(NOTIFY), PendingIntent.FLAG_NO_CREATE));
        assertTrue(notifications().isEmpty());
        // A second cancel must not log again, so the event is counted only once.
        KeyboardInstallNotificationService.cancel("cancel_test");
        assertEquals(1, events("cancel_test"));
    }
}
