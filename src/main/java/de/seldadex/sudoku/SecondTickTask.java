package de.seldadex.sudoku;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * Runs the status updater on the display's event thread at each tick of the flash timer.
 */
final class SecondTickTask extends TimerTask {
    private final SudokuCanvas game;
    private final StatusUpdater updater;

    SecondTickTask(final SudokuCanvas game, final StatusUpdater updater) {
        this.game = game;
        this.updater = updater;
    }

    public void run() {
        Display.getDisplay(SudokuCanvas.getMidlet(game)).callSerially(updater);
    }
}
