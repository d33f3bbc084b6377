/*
 * Canvas for MIDP 2.0 devices that switches real full-screen mode and, on a size change, re-runs
 * start with the current MIDlet and screen.
 */
package de.seldadex.midlet;

import javax.microedition.midlet.MIDlet;

public class My20Canvas extends MyCanvas {
    public void sizeChanged(int w, int h) {
        start(midlet, screen);
    }

    public final void setFullScreen(boolean full) {
        setFullScreenMode(full);
        super.setFullScreen(full);
    }

    public final void start(MIDlet midlet, GameScreen gameScreen) {
        super.start(midlet, gameScreen);
    }
}
