/*
 * On creation, starts the recommendation load, which DataCenter skips once data is loaded, and
 * tries to schedule the keyboard-install reminder; no layout is set.
 */
package com.bralerix.plugin.activities;

import android.app.Activity;
import android.os.Bundle;

import com.bralerix.plugin.managers.DataCenter;
import com.bralerix.plugin.promotion.KeyboardInstallNotificationService;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataCenter.getInstance().requestWithCheck();
        KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
    }
}
