/*
 * Holds a fixed version string that getVersion returns unchanged.
 */
package com.drarino.channel;

public final class ProductInfo {
    private static String version = "oupengmobile_1_6";

    public static String getVersion() {
        return version;
    }
}
