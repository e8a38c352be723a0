/*
 * Gson model for one recommended entry, carrying its package name.
 */
package com.bralerix.plugin.kika.model.app;

public class Item {
    public String pkgName;
}
