/*
 * Stand-in for the handset vendor's device-control class, which no package registry serves.
 * It keeps the light level last set so the brightness form has somewhere to send it; there is
 * no backlight to drive under the emulator.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static int lightLevel = 100;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
