/*
 * Sets the device backlight through the Nokia API, ignoring levels outside 0 to 100 and any repeat
 * of the level last set.
 */
package de.seldadex.midlet;

import com.nokia.mid.ui.DeviceControl;

public class BacklightController {
    private int lightLevel = 0;

    public final void setBacklight(final int newLevel) {
        if (newLevel != lightLevel && newLevel >= 0 && newLevel <= 100) {
            DeviceControl.setLights(0, newLevel);
            lightLevel = newLevel;
        }
    }
}
