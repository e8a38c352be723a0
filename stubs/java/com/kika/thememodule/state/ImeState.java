// Stand-in (theme module): the keyboard's state; this base class means installed.
package com.kika.thememodule.state;

public class ImeState {
}
