/*
 * Base for screens that draw and take input on a host canvas: the host calls start, paint and the
 * key and pointer handlers, and subclasses reach the canvas through the final wrappers below. Each
 * wrapper does nothing, or returns 0 or false, while no canvas has been given to setCanvas, so a
 * subclass must call it before the wrappers take effect.
 */
package de.seldadex.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen {
    private Canvas canvas;

    public abstract void start(Canvas canvas, MIDlet midlet);

    public abstract void keyRepeated(int keyCode);

    public abstract void pointerPressed(int x, int y);

    public abstract void keyPressed(int keyCode);

    public abstract void paint(Graphics g);


    protected final void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public final void addCommand(Command cmd) {
        if (canvas != null) {
            canvas.addCommand(cmd);
        }
    }

    public final int getGameAction(int keyCode) {
        if (canvas != null) {
            return canvas.getGameAction(keyCode);
        }
        // Without a canvas the result is 0, which matches none of the Canvas game action
        // constants.
        return 0;
    }

    public final boolean hasPointerEvents() {
        if (canvas != null) {
            return canvas.hasPointerEvents();
        }
        return false;
    }

    public final void removeCommand(Command cmd) {
        if (canvas != null) {
            canvas.removeCommand(cmd);
        }
    }

    public final void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public final int getWidth() {
        if (canvas != null) {
            // Size is read through ScreenHost, so the canvas given to setCanvas must implement it
            // or this cast throws ClassCastException.
            return ((ScreenHost) canvas).getWidth();
        }
        return 0;
    }

    public final int getHeight() {
        if (canvas != null) {
            return ((ScreenHost) canvas).getHeight();
        }
        return 0;
    }

    public final void setCommandListener(CommandListener cmdl) {
        if (canvas != null) {
            canvas.setCommandListener(cmdl);
        }
    }

}
