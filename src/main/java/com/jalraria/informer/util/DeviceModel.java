package com.jalraria.informer.util;

import android.os.Build;

import com.jalraria.informer.R;

/**
 * The device's model string and the known device type it stands for.
 */
public final class DeviceModel {

    /**
     * The methods are reached through this one instance, as DeviceModel.Companion.getDeviceType().
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public String getModel() {
            return Build.MODEL;
        }

        /**
         * Known model codes map to their device type; any other model is UNKNOWN.
         */
        public Device.Type getDeviceType() {
            // The match is exact and case-sensitive, for example "AFTMM" gives FIRE_TV_STICK. A
            // null model would throw NullPointerException in this switch.
            switch (getModel()) {
                case "AFTB":
                case "AFTS":
                case "AFTN":
                    return Device.Type.FIRE_TV;
                case "AFTM":
                case "AFTT":
                case "AFTMM":
                    return Device.Type.FIRE_TV_STICK;
                case "AFTA":
                case "AFTR":
                    return Device.Type.FIRE_TV_CUBE;
                default:
                    return Device.Type.UNKNOWN;
            }
        }
    }

    public static final class Device {
        private Device() {
        }

        public enum Type {
            /**
             * 0 is never a valid resource id, so check it before resolving the label.
             */
            UNKNOWN(0),
            FIRE_TV(R.string.device_fire_tv),
            FIRE_TV_STICK(R.string.device_fire_tv_stick),
            FIRE_TV_CUBE(R.string.device_fire_tv_cube);

            private final int labelRes;

            Type(int labelRes) {
                this.labelRes = labelRes;
            }

            /**
             * The string resource of the type's label; UNKNOWN has none (0).
             */
            public int getLabelRes() {
                return labelRes;
            }
        }
    }
}
