/*
 * Shared helpers for the Robolectric tests: they clear singleton state between tests, register
 * fake installed packages, poll for asynchronous results and count logged Tracker events.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.bralerix.plugin.managers.DataCenter;
import com.bralerix.plugin.promotion.KeyboardInstallNotificationService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public final class TestSupport {
    /** Robolectric keeps one class loader for all tests: the app's singletons outlive each test's App. */
    public static void reset() throws ReflectiveOperationException {
        DataCenter.getInstance().setRecommendData(null);
        // Reflection clears the private static preference field; the string must match the field's
        // name exactly, or reset throws NoSuchFieldException.
        Field preference = KeyboardInstallNotificationService.class.getDeclaredField("mKeyboardInstallNotifySharedPreference");
        preference.setAccessible(true);
        preference.set(null, null);
    }

    public static void install(String pkgName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        // Registers the package with Robolectric's shadow package manager, so later getPackageInfo
        // lookups in the app find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 50 ms pauses, about 5 seconds in all, then asserts, so a
        // condition that never holds fails instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** How often the Tracker stand-in logged this event. */
    public static long events(String name) {
        // The first space-separated word of each message is taken as the event name, so
        // "app_launch null {...}" counts under app_launch.
        return ShadowLog.getLogsForTag("Tracker").stream().filter(item -> item.msg.split(" ")[0].equals(name)).count();
    }
}
