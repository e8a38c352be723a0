// Stand-in for the theme module (no registry serves it): package helpers.
package com.kika.thememodule.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class PackageUtils {
    public static String getActivatedIMEPackageName(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName component = id == null ? null : ComponentName.unflattenFromString(id);
        return component == null ? null : component.getPackageName();
    }

    public static int getVersionCode(Context context) {
        return getVersionCodeByPkgName(context, context.getPackageName());
    }

    public static int getVersionCodeByPkgName(Context context, String pkgName) {
        if (pkgName == null) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
