/*
 * Shared contract of MyCanvas and MyNokiaCanvas, through which GameScreen reads the canvas size.
 */
package de.seldadex.midlet;

import javax.microedition.midlet.MIDlet;

public interface ScreenHost {
    void start(MIDlet midlet, GameScreen screen);

    void setFullScreen(boolean full);

    int getHeight();

    int getWidth();
}
