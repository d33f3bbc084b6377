package de.seldadex.sudoku;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Solves the board on its own thread, every filled cell fixed, while its ResultView is shown, and
 * then posts the solutions found to the event thread, unless it was cancelled.
 */
final class SolveTask extends Cancellable implements Runnable {
    private final ResultView screen;
    private final SudokuGrid grid;
    private final SudokuMidlet midlet;

    SolveTask(final SudokuMidlet midlet, final GameState target, final SudokuGrid grid) {
        this.midlet = midlet;
        this.grid = grid;
        this.screen = new ResultView(this, target);
    }

    public void run() {
        Vector solutions = new Solver(this, false).solve(grid);
        if (isRunning()) {
            Display.getDisplay(midlet).callSerially(new CompletionTask(this, solutions));
        }
    }

    static ResultView getScreen(final SolveTask task) {
        return task.screen;
    }
}
