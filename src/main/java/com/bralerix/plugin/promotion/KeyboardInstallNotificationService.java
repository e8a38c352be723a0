/*
 * Service plus static helpers that show a one-time reminder to install the keyboard.
 * tryKeyboardInstallNotificationSchedule runs only if the reminder has never been shown. It sets
 * an alarm one minute ahead that starts this service with the NOTIFY action, and broadcasts a
 * cancel intent that carries this package name. When the alarm fires, onStartCommand shows the
 * notification only if the keyboard is still not installed. It then saves a SharedPreferences flag
 * that stops further scheduling. Tapping the notification starts the service again with the CLICK
 * action, which opens SplashActivity and removes the notification. cancel() drops a pending alarm
 * and any visible notification.
 */
package com.bralerix.plugin.promotion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.common.track.Tracker;
import com.ikeyboard.theme.fashion_louis.R;
import com.kika.thememodule.ImeStateManager;
import com.kika.thememodule.state.NotInstalledState;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.managers.App;

public class KeyboardInstallNotificationService extends Service {

    /**
     * Hash of a fixed string, so the id is the same in every run and the show and cancel calls
     * always refer to the same notification.
     */
    private static final int NOTIFICATION_ID = "KeyboardInstallNotificationService".hashCode();

    /**
     * Cached on first use by setKeyboardInstallNotifySharedPreference, and shared by the
     * present-state getter and setter.
     */
    private static SharedPreferences mKeyboardInstallNotifySharedPreference;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only through startService, so binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.kikatech.theme.action.NOTIFY_INSTALL_KEYBOARD".equals(intent.getAction())) {
                // The install state is checked when the alarm fires, not when it is scheduled. If
                // the keyboard was installed during that minute, only the cancel event is tracked
                // and no notification is shown.
                if (ImeStateManager.getInstance().getState(getApplicationContext()) instanceof NotInstalledState) {
                    showNotification();
                    setKeyboardInstallNotificationPresentState(getApplicationContext(), true);
                    Tracker.onEvent(getApplicationContext(), "keyboard_install_notification");
                } else {
                    Tracker.onEvent(getApplicationContext(), "cancel_due_install_on_show");
                }
                // Each action is one-shot, so the service stops itself once the work is done.
                stopSelf();
            } else if ("com.kikatech.theme.action.NOTIFY_INSTALL_KEYBOARD_CLICK".equals(intent.getAction())) {
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                Tracker.onEvent(getApplicationContext(), "keyboard_install_notification_click");
                NotificationManagerCompat.from(App.getContext()).cancel(NOTIFICATION_ID);
                stopSelf();
            }
        }
        // START_STICKY restarts deliver a null intent, which the null check above turns into a
        // no-op.
        return START_STICKY;
    }

    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle(getString(R.string.keyboard_install_notify_title));
        builder.setContentText(getString(R.string.keyboard_install_notify));
        builder.setSmallIcon(net.afpro.lockerbase.R.drawable.ic_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
            net.afpro.lockerbase.R.drawable.ic_icon));

        Intent intent = new Intent(this, KeyboardInstallNotificationService.class);
        intent.setAction("com.kikatech.theme.action.NOTIFY_INSTALL_KEYBOARD_CLICK");
        // Uses the CLICK action, so this PendingIntent differs from the alarm's NOTIFY one even
        // with the same request code 0. Creating one does not replace the other.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        builder.setContentIntent(pendingIntent);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * With cancelCurrent true, any existing matching PendingIntent is cancelled and a new one is
     * returned. With false, FLAG_NO_CREATE returns null when none exists, which is how cancel()
     * detects whether an alarm is pending.
     */
    private static PendingIntent getSchedule(boolean cancelCurrent) {
        Intent intent = new Intent(App.getContext(), KeyboardInstallNotificationService.class);
        intent.setAction("com.kikatech.theme.action.NOTIFY_INSTALL_KEYBOARD");
        return PendingIntent.getService(App.getContext(), 0,
            intent, cancelCurrent ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_NO_CREATE);
    }

    public static void tryKeyboardInstallNotificationSchedule() {
        if (!getKeyboardInstallNotificationPresentState(App.getContext(), false)) {
            PendingIntent schedule = getSchedule(true);
            AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, so if it is asleep after the 60 000 ms delay, the
            // alarm is delivered when it next wakes.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60 * 1000, schedule);
            // Broadcast on every successful scheduling, with this app's package name as an extra.
            Intent intent = new Intent("com.kikatech.theme.action.CANCEL_KEYBOARD_INSTALL_NOTIFICATION");
            intent.putExtra("com.kikatech.theme.extra.PKG_NAME", App.getContext().getPackageName());
            App.getContext().sendBroadcast(intent);
        }
    }

    /**
     * The event is tracked only when a scheduled alarm was still pending. The notification is
     * removed in either case.
     */
    public static void cancel(String event) {
        PendingIntent schedule = getSchedule(false);
        if (schedule != null) {
            // Cancelling the PendingIntent means the alarm can no longer start the service, and
            // later getSchedule(false) calls return null.
            schedule.cancel();
            Tracker.onEvent(App.getContext(), event);
        }
        NotificationManagerCompat.from(App.getContext()).cancel(NOTIFICATION_ID);
    }

    private static void setKeyboardInstallNotifySharedPreference(Context context) {
        if (mKeyboardInstallNotifySharedPreference == null) {
            mKeyboardInstallNotifySharedPreference =
                    context.getSharedPreferences("NOTIFY_INSTALL_KEYBOARD",
                            Context.MODE_PRIVATE);
        }
    }

    private static void setKeyboardInstallNotificationPresentState(Context context, boolean enable) {
        setKeyboardInstallNotifySharedPreference(context);
        mKeyboardInstallNotifySharedPreference.edit()
                .putBoolean("com.kikatech.theme.shared.preference.NOTIFY_INSTALL_KEYBOARD", enable)
                .apply();
    }

    /**
     * Called with false by the scheduler, so a missing preference counts as never shown and allows
     * scheduling.
     */
    private static boolean getKeyboardInstallNotificationPresentState(Context context, boolean defaultVal) {
        setKeyboardInstallNotifySharedPreference(context);
        return mKeyboardInstallNotifySharedPreference.getBoolean("com.kikatech.theme.shared.preference.NOTIFY_INSTALL_KEYBOARD",
                defaultVal);
    }
}
