/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a canvas that takes the
 * whole screen from its constructor, drawn by the MIDP 2.0 full screen mode of the host.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
