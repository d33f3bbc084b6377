/*
 * Checks MoveHistory on its own against a fresh Easy grid. record appends a move given as row,
 * column, old value, new value and a mark flag. undo and redo apply a move to the grid and return
 * the position they changed, and getLastPosition names the latest move that has not been undone.
 * The second test covers losing undone moves, a given cell and clear.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoveHistoryTest {
    @Test
    public void undoAndRedoRevertAndRepeatValuesAndMarks() {
        SudokuGrid grid = new SudokuGrid("Easy");
        MoveHistory history = new MoveHistory();
        assertNull(history.getLastPosition());
        assertNull(history.undo(grid));

        grid.getCell(1, 2).setValue((byte) 7);
        // The grid is changed first and the move is recorded after it; the history only replays
        // moves on undo and redo.
        history.record((byte) 1, (byte) 2, (byte) 0, (byte) 7, false);
        grid.getCell(3, 4).setMark(5, true);
        // For a mark move both value arguments are the digit 6, which undo clears as mark index 5,
        // so mark indexes run one below the digits.
        history.record((byte) 3, (byte) 4, (byte) 6, (byte) 6, true);
        assertEquals(new CellPosition((byte) 3, (byte) 4), history.getLastPosition());

        assertEquals(new CellPosition((byte) 3, (byte) 4), history.undo(grid));
        assertFalse(grid.getCell(3, 4).hasMark(5));
        assertEquals(new CellPosition((byte) 1, (byte) 2), history.undo(grid));
        assertEquals(0, grid.getCell(1, 2).getValue());
        // With both moves undone, there is no last position.
        assertNull(history.getLastPosition());

        assertEquals(new CellPosition((byte) 1, (byte) 2), history.redo(grid));
        assertEquals(7, grid.getCell(1, 2).getValue());
        assertEquals(new CellPosition((byte) 1, (byte) 2), history.getLastPosition());
    }

    @Test
    public void aNewMoveDropsTheUndoneOnesAndClearEmptiesIt() {
        SudokuGrid grid = new SudokuGrid("Easy");
        MoveHistory history = new MoveHistory();
        history.record((byte) 0, (byte) 0, (byte) 0, (byte) 1, false);
        history.record((byte) 0, (byte) 1, (byte) 0, (byte) 2, false);
        history.undo(grid);
        // A move recorded after an undo drops the undone move at (0,1), so redo finds nothing and
        // two undos reach (0,2) and then (0,0).
        history.record((byte) 0, (byte) 2, (byte) 0, (byte) 3, false);
        assertNull(history.redo(grid));
        assertEquals(new CellPosition((byte) 0, (byte) 2), history.undo(grid));
        assertEquals(new CellPosition((byte) 0, (byte) 0), history.undo(grid));
        // Clear cell on a given is recorded, but the given keeps its digit on undo and redo
        grid.getCell(5, 5).setValue((byte) 4);
        grid.getCell(5, 5).setGiven(true);
        // Records clearing the 4 from a given cell; after undo and redo the given still holds 4.
        history.record((byte) 5, (byte) 5, (byte) 4, (byte) 0, false);
        history.undo(grid);
        history.redo(grid);
        assertEquals(4, grid.getCell(5, 5).getValue());
        // clear empties both the undo and the redo side.
        history.clear();
        assertNull(history.redo(grid));
        assertNull(history.undo(grid));
    }
}
