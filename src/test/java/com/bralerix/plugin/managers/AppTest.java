/*
 * Checks App's start-up tracking, the splash entry point and the memory callbacks, using the App
 * that Robolectric creates for each test. Results are read back from Robolectric's shadow log, its
 * alarm manager and Glide's bitmap pool, rather than from App's own fields.
 */
package com.bralerix.plugin.managers;

import static com.bralerix.plugin.TestSupport.await;
import static com.bralerix.plugin.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.bralerix.plugin.TestSupport;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.kika.model.app.Item;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startTracksTheFirstLaunchOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getContext());
        // Index 0 means the launch event must be the very first Tracker log, and its data map must
        // name the app and the keyboard package.
        String launch = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(launch, launch.contains("name=Keyboard Theme") && launch.contains("kbd_pkg=com.example.keyboard"));
        // Calling trackIMEInstall a second time must not add another app_launch event.
        app.trackIMEInstall();
        assertEquals(1, events("app_launch"));
    }

    /** The README's start command. */
    @Test
    public void splashStartsRecommendationsAndReminder() throws Exception {
        // Clears recommendations left over from earlier tests, so the await below proves that this
        // launch loaded them.
        TestSupport.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // setup runs onCreate, which must already have scheduled the reminder alarm.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        await(() -> DataCenter.getInstance().getPreviewRecommendData() != null);
        for (Item item : DataCenter.getInstance().getPreviewRecommendData()) {
            System.out.println("recommended: " + item.pkgName);
        }
    }

    @Test
    public void memoryTrimReachesGlide() {
        App app = (App) RuntimeEnvironment.getApplication();
        BitmapPool pool = Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // TRIM_MEMORY_COMPLETE must empty the pool, so the 8x8 bitmap put there just before can no
        // longer be taken out.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));

        // A fresh bitmap is pooled again, so onLowMemory is checked on its own.
        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        app.onLowMemory();
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));
    }
}
