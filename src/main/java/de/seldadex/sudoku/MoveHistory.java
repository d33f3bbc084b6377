package de.seldadex.sudoku;

import java.util.Vector;

/**
 * The moves made on the board, for undo and redo. A move is a cell's value going from an old to a
 * new value, or a mark being toggled.
 */
final class MoveHistory {
    /**
     * Each move as {row, column, old value, new value, 1 for a mark move}.
     */
    private final Vector moves = new Vector();

    /**
     * The number of moves that are done; those after it were undone.
     */
    private int done;

    void record(final byte row, final byte column, final byte oldValue, final byte newValue, final boolean mark) {
        moves.setSize(done);
        moves.addElement(new byte[]{row, column, oldValue, newValue, (byte) (mark ? 1 : 0)});
        done++;
    }

    /**
     * Reverts the last move done and returns its position, or null when there is none.
     */
    CellPosition undo(final SudokuGrid grid) {
        if (done == 0) {
            return null;
        }
        byte[] move = (byte[]) moves.elementAt(--done);
        apply(grid, move, move[2]);
        return new CellPosition(move[0], move[1]);
    }

    /**
     * Repeats the first move undone and returns its position, or null when there is none.
     */
    CellPosition redo(final SudokuGrid grid) {
        if (done == moves.size()) {
            return null;
        }
        byte[] move = (byte[]) moves.elementAt(done++);
        apply(grid, move, move[3]);
        return new CellPosition(move[0], move[1]);
    }

    CellPosition getLastPosition() {
        if (done == 0) {
            return null;
        }
        byte[] move = (byte[]) moves.elementAt(done - 1);
        return new CellPosition(move[0], move[1]);
    }

    void clear() {
        moves.removeAllElements();
        done = 0;
    }

    private static void apply(final SudokuGrid grid, final byte[] move, final byte value) {
        Cell cell = grid.getCell(move[0], move[1]);
        if (move[4] != 0) {
            cell.setMark(value - 1, !cell.hasMark(value - 1));
        } else if (!cell.isGiven()) {
            // A given keeps its digit: Clear cell records a move on it that the grid refused
            cell.setValue(value);
        }
    }
}
