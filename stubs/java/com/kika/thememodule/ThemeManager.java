// Stand-in for the theme module (no registry serves it): it keeps the app's flags.
package com.kika.thememodule;

import android.content.Context;

public class ThemeManager {
    private static ThemeManager sImpl;
    private boolean mIsTheme;
    private boolean mIsEmoji;
    private boolean mIsSound;
    private boolean mIsSticker;
    private boolean mIsKikaOrPro;
    private boolean mIsSuperTheme;

    public static synchronized ThemeManager getImpl() {
        if (sImpl == null) {
            sImpl = new ThemeManager();
        }
        return sImpl;
    }

    public void init(Context context) {
    }

    public void setIsTHEME(boolean isTheme) {
        mIsTheme = isTheme;
    }

    public void setIsEMOJI(boolean isEmoji) {
        mIsEmoji = isEmoji;
    }

    public void setIsSOUND(boolean isSound) {
        mIsSound = isSound;
    }

    public void setIsSTICKER(boolean isSticker) {
        mIsSticker = isSticker;
    }

    public void setIsKikaOrPro(boolean isKikaOrPro) {
        mIsKikaOrPro = isKikaOrPro;
    }

    public void setIsSUPERTHEME(boolean isSuperTheme) {
        mIsSuperTheme = isSuperTheme;
    }
}
