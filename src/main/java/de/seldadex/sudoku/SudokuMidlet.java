package de.seldadex.sudoku;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import de.seldadex.midlet.BacklightController;
import de.seldadex.midlet.My20Canvas;
import de.seldadex.midlet.MyCanvas;
import de.seldadex.midlet.MyNokiaCanvas;
import de.seldadex.midlet.ScreenHost;

/**
 * The MIDlet: hosts the SudokuCanvas on the canvas that the phone supports and resumes the saved
 * game, or generates a new one.
 */
public final class SudokuMidlet extends MIDlet implements Runnable {
    SudokuCanvas screen;

    /**
     * My20Canvas on MIDP 2.0, MyNokiaCanvas where the Nokia UI API is, else MyCanvas.
     */
    ScreenHost host;

    /**
     * Keeps the lights on while the game is shown; only on a Nokia host.
     */
    private BacklightController lights;

    /**
     * The saved game that the first start resumes, or null.
     */
    private SudokuGrid saved;

    public SudokuMidlet() {
        ThemeColor.midlet = this;
    }

    protected void startApp() {
        if (screen == null) {
            screen = new SudokuCanvas();
            String profiles = System.getProperty("microedition.profiles");
            if (profiles != null && profiles.indexOf("MIDP-2.0") >= 0) {
                host = new My20Canvas();
            } else {
                try {
                    Class.forName("com.nokia.mid.ui.FullCanvas");
                    host = new MyNokiaCanvas();
                    lights = new BacklightController();
                } catch (ClassNotFoundException e) {
                    host = new MyCanvas();
                }
            }
            host.start(this, screen);
            saved = screen.gameState.load();
            host.setFullScreen(screen.gameState.isFullScreen());
            showBoard();
            // Showing the canvas restarts the screen on the event thread; the game is resumed after.
            Display.getDisplay(this).callSerially(this);
        } else {
            screen.resumeClock();
            screen.gameState.showBoard();
        }
        if (lights != null) {
            lights.setBacklight(100);
        }
    }

    protected void pauseApp() {
        screen.onPause();
        screen.gameState.save();
        if (lights != null) {
            lights.setBacklight(0);
        }
    }

    protected void destroyApp(final boolean unconditional) {
        pauseApp();
    }

    /**
     * Resumes the saved game or, with none, generates a Normal one.
     */
    public void run() {
        if (saved != null) {
            screen.loadBoard(saved);
        } else {
            screen.gameState.generate(1);
        }
    }

    /**
     * Shows the generation status over the board.
     */
    void showStatus(final String text) {
        screen.showMessage(new String[]{text}, true);
    }

    void showMenu() {
        Display.getDisplay(this).setCurrent(screen.gameState.menu);
    }

    void showBoard() {
        Display.getDisplay(this).setCurrent((Displayable) host);
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
