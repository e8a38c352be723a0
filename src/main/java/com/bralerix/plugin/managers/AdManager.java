/*
 * Singleton that holds the app context and an ad strategy value. init must run before broadcast,
 * because broadcast reads the context that init stores and would otherwise throw
 * NullPointerException.
 */
package com.bralerix.plugin.managers;

import android.content.Context;
import android.content.Intent;

public class AdManager {
    private static AdManager instance;
    private Context mContext;
    private int mAdStrategy;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init() {
        // App.getContext is read at call time, so App must already be created.
        mContext = App.getContext();
    }

    public void setAdStrategy(int adStrategy) {
        mAdStrategy = adStrategy;
    }

    // a broadcast that stays inside the app
    public void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
