/*
 * Application subclass that runs once per process start and sets up shared services before any
 * other component runs. It stores itself in a static field so any code can get an application
 * Context through getContext(). It then configures logging and event tracking and sends a one-time
 * launch event. It copies build-time feature flags into the theme module and initializes the
 * request, ad and database helpers. Lock promotion starts only in the main process. The memory
 * callbacks pass system trim requests to Glide so that its in-memory image caches shrink or clear.
 */
package com.bralerix.plugin.managers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.common.track.Tracker;
import com.kika.pluto.controller.KoalaADAgent;
import com.kika.thememodule.ImeStateManager;
import com.kika.thememodule.ThemeManager;
import com.kika.thememodule.utils.PackageUtils;
import com.orm.SugarContext;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.lock.LockPromotionManager;
import com.smartcross.app.LOG;

import java.util.HashMap;

import net.afpro.lockerbase.R;

public class App extends Application {
    /**
     * Process-wide mutable flags with no accessors; each new process starts them at false.
     */
    public static boolean waitAdForLock = false;
    public static boolean waitAdForLockPromote = false;
    /**
     * Null until onCreate assigns it, so getContext() returns null for any caller that runs
     * earlier.
     */
    private static App mInstance;

    public static Context getContext() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else because Tracker.init below, trackIMEInstall and later
        // helpers such as DataCenter all obtain their Context through getContext().
        mInstance = this;

        new LOG.Builder().setLogSwitch(false);

        Tracker.init(getContext());
        Tracker.errorInit(this);
        Tracker.setDebug(false);

        // Runs after Tracker.init because it reports through Tracker.onEvent.
        trackIMEInstall();

        ThemeManager.getImpl().init(this);
        ThemeManager.getImpl().setIsTHEME(BuildConfig.THEME);
        ThemeManager.getImpl().setIsEMOJI(BuildConfig.EMOJI);
        ThemeManager.getImpl().setIsSOUND(BuildConfig.SOUND);
        ThemeManager.getImpl().setIsSTICKER(BuildConfig.STICKER);
        ThemeManager.getImpl().setIsKikaOrPro(BuildConfig.KIKA_OR_PRO);
        ThemeManager.getImpl().setIsSUPERTHEME(BuildConfig.SUPER_THEME);

        RequestManager.getInstance().init(this);

        KoalaADAgent.init(this);

        SugarContext.init(this);

        AdManager.getInstance().init();
        // The strategy is passed as the enum's ordinal int, so reordering AdStrategy constants
        // changes the value sent.
        AdManager.getInstance().setAdStrategy(AdConstants.AdStrategy.Integrated_ins.ordinal());

        // onCreate runs in every process the app starts, so lock promotion is limited to the
        // process whose name equals the package name.
        if (isMainProcess()) {
            LockPromotionManager.init(this);
        }
    }

    private boolean isMainProcess() {
        return getPackageName().equals(getCurrentProcessName());
    }

    /**
     * Scans the running app processes for this pid and returns null when none matches;
     * isMainProcess then compares the package name with null and yields false.
     */
    private String getCurrentProcessName() {
        String currentProcessName = null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                currentProcessName = appProcess.processName;
                break;
            }
        }
        return currentProcessName;
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The system's trim level is forwarded unchanged, so Glide decides how much to release for
        // each level.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    /**
     * The "app_launch" preference defaults to true, so the event is sent on the first launch after
     * install or a data clear. It is then written as false, and later launches skip the event.
     * apply() saves asynchronously.
     */
    public void trackIMEInstall() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        if (shared.getBoolean("app_launch", true)) {
            String pkgName = PackageUtils.getActivatedIMEPackageName(this);
            HashMap<String, String> data = new HashMap<>();
            data.put("name", this.getString(R.string.app_name));
            data.put("app_version", "" + PackageUtils.getVersionCode(this));
            data.put("current_kbd_name", pkgName);
            // The keyboard's version code is turned into a string by concatenation, so the map
            // holds only String values.
            data.put("kbd_version", PackageUtils.getVersionCodeByPkgName(this, pkgName) + "");
            data.put("kbd_pkg", ImeStateManager.getInstance().getKikaIMEName(this));
            Tracker.onEvent(this, "app_launch", this.getPackageName(), data);
            shared.edit().putBoolean("app_launch", false).apply();
        }
    }
}
