package com.bralerix.plugin;

public final class BuildConfig {
    public static final boolean THEME = true;
    public static final boolean EMOJI = false;
    public static final boolean SOUND = false;
    public static final boolean STICKER = false;
    public static final boolean KIKA_OR_PRO = false;
    public static final boolean SUPER_THEME = false;
    // the recommendation API, on this machine
    public static final String API_BASE_URL = "http://127.0.0.1:8765/";
}
