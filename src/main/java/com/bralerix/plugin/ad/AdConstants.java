/*
 * Holds the ad strategy enum, whose only value is Integrated_ins.
 */
package com.bralerix.plugin.ad;

public class AdConstants {
    public enum AdStrategy {
        Integrated_ins
    }
}
