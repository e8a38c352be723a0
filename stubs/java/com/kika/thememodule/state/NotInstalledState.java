// Stand-in (theme module): the keyboard is not installed.
package com.kika.thememodule.state;

public class NotInstalledState extends ImeState {
}
