// Stand-in for the theme module (no registry serves it): the keyboard's state.
package com.kika.thememodule;

import android.content.Context;

import com.kika.thememodule.state.ImeState;
import com.kika.thememodule.state.NotInstalledState;
import com.kika.thememodule.utils.PackageUtils;

public class ImeStateManager {
    // the keyboard this theme is for; a placeholder package name
    private static final String IME_PACKAGE = "com.example.keyboard";
    private static ImeStateManager sInstance;

    public static synchronized ImeStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImeStateManager();
        }
        return sInstance;
    }

    public String getKikaIMEName(Context context) {
        return IME_PACKAGE;
    }

    public ImeState getState(Context context) {
        boolean installed = PackageUtils.getVersionCodeByPkgName(context, getKikaIMEName(context)) != -1;
        return installed ? new ImeState() : new NotInstalledState();
    }
}
