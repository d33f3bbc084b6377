/*
 * Canvas that passes paint, key press, key repeat and pointer press events on to the GameScreen
 * given to start; setFullScreen does nothing here.
 */
package de.seldadex.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MyCanvas extends Canvas implements ScreenHost {

    protected GameScreen screen;
    protected MIDlet midlet;

    public void setFullScreen(boolean full) {
    }

    /**
     * Must run before the canvas receives events, since each handler below uses screen without a
     * null check.
     */
    public void start(MIDlet midlet, GameScreen gameScreen) {
        this.midlet = midlet;
        this.screen = gameScreen;
        screen.start(this, this.midlet);
    }

    protected void paint(Graphics g) {
        screen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        screen.keyPressed(keyCode);
    }

    public void keyRepeated(int keyCode) {
        screen.keyRepeated(keyCode);
    }

    public void pointerPressed(int x, int y) {
        screen.pointerPressed(x, y);
    }
}
