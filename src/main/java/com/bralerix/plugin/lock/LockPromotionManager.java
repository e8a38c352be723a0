/*
 * Keeps the context passed to init in a static field.
 */
package com.bralerix.plugin.lock;

import android.content.Context;

public class LockPromotionManager {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }
}
