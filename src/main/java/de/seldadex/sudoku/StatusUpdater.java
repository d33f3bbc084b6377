/*
 * Runnable that, while the canvas reports flashing, shows a three-line message with the grid type,
 * a solved or running state and the formatted elapsed time; otherwise it does nothing.
 */
package de.seldadex.sudoku;

import unnamed.Messages;

final class StatusUpdater implements Runnable {
    private final boolean solved;
    private final SudokuCanvas game;

    StatusUpdater(final SudokuCanvas game, final boolean solved) {
        this.game = game;
        this.solved = solved;
    }

    public final void run() {
        if (SudokuCanvas.isFlashing(game)) {
            game.showMessage(new String[]{
                            Messages.get("type") + game.grid.getType(),
                            solved ? Messages.get("solved") : Messages.get("running"),
                            Messages.get("time") + SudokuCanvas.formatElapsedTime(game)},
                    true);
        }
    }
}
