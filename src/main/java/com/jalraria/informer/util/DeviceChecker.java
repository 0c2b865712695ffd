package com.jalraria.informer.util;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device and its system build, read from android.os.Build.
 */
public final class DeviceChecker {

    private DeviceChecker() {
    }

    public static String getBoardName() {
        // Each getter returns its Build field unchanged.
        return Build.BOARD;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getBootloaderVersion() {
        return Build.BOOTLOADER;
    }

    public static String getBuildDescription() {
        return Build.DISPLAY;
    }

    public static String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getBuildTags() {
        return Build.TAGS;
    }

    public static long getBuildTime() {
        // Build.TIME is in milliseconds since the epoch.
        return Build.TIME;
    }

    public static int getSdkVersion() {
        // The API level the device runs, such as 35.
        return Build.VERSION.SDK_INT;
    }

    /**
     * Release builds of the system have the type "user"; "userdebug" and "eng" are debug builds.
     */
    public static boolean isDebugBuild() {
        // Any type other than "user", an unknown one included, counts as debug.
        return !"user".equals(Build.TYPE);
    }

    public static boolean isAmazonDevice(Context context) {
        // Only the manufacturer is checked, ignoring case, so "amazon" matches too.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
