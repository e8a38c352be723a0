/*
 * Tells whether a package is installed by asking PackageManager for its info; the
 * NameNotFoundException thrown for an unknown name means false.
 */
package com.bralerix.plugin.kika.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
