// Stand-in for the ad SDK, which is not rebuilt here: init does nothing.
package com.kika.pluto.controller;

import android.content.Context;

public class KoalaADAgent {
    public static void init(Context context) {
    }
}
