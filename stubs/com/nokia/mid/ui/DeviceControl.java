/*
 * Stand-in for the Nokia UI API's DeviceControl: the phone's lights are a device that the host
 * lacks, so each request is printed on standard output.
 */
package com.nokia.mid.ui;

public final class DeviceControl {
    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
