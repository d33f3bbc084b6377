package de.seldadex.sudoku;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A colour of the board that the JAD or manifest may set as an attribute (hex RRGGBB) under its
 * name; without one it is the colour given for colour or for greyscale displays.
 */
public final class ThemeColor {
    /**
     * The running MIDlet, whose attributes and display are read; set when it is created.
     */
    static MIDlet midlet;

    private final String name;
    private final int color;
    private final int grayColor;

    public ThemeColor(final String name, final int color, final int grayColor) {
        this.name = name;
        this.color = color;
        this.grayColor = grayColor;
    }

    public int getColor() {
        String attribute = midlet == null ? null : midlet.getAppProperty(name);
        if (attribute != null) {
            return Integer.parseInt(attribute.trim(), 16);
        }
        return midlet == null || Display.getDisplay(midlet).isColor() ? color : grayColor;
    }
}
