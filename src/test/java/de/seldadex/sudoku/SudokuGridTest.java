/*
 * Checks the grid's rules for play: which cells conflict with a value, which digits a cell's row,
 * column and box block, how often each digit appears, and the difference between filled and
 * solved. It uses empty Easy grids with a few values set, and the fixed solution from SolverTest.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules that play rests on: conflicts, blocked digits, digit counts and completion.
 */
public class SudokuGridTest {
    @Test
    public void conflictsAreTheOtherCellsOfRowColumnAndBoxWithTheValue() {
        SudokuGrid grid = new SudokuGrid("Easy");
        grid.getCell(0, 0).setValue((byte) 5);
        grid.getCell(0, 8).setValue((byte) 5);
        grid.getCell(8, 0).setValue((byte) 5);
        grid.getCell(2, 2).setValue((byte) 5);
        grid.getCell(1, 5).setValue((byte) 5);
        // (0,8) shares the row, (8,0) the column and (2,2) the box; (1,5) shares none of them, so
        // three conflicts.
        assertEquals(3, grid.findConflicts(0, 0, (byte) 5).size());
        assertTrue(grid.findConflicts(0, 0, (byte) 5).contains(new CellPosition((byte) 2, (byte) 2)));
        assertFalse(grid.findConflicts(0, 0, (byte) 5).contains(new CellPosition((byte) 0, (byte) 0)));
        // Value 0 means empty, so it conflicts with nothing.
        assertEquals(0, grid.findConflicts(0, 0, (byte) 0).size());
    }

    @Test
    public void blockedDigitsAndDigitCounts() {
        SudokuGrid grid = new SudokuGrid("Easy");
        grid.getCell(4, 0).setValue((byte) 1);
        grid.getCell(0, 4).setValue((byte) 2);
        grid.getCell(3, 5).setValue((byte) 3);
        grid.getCell(8, 8).setValue((byte) 4);
        grid.getCell(7, 7).setValue((byte) 4);
        // For (4,4), 1 is in row 4, 2 in column 4 and 3 in the middle box; the 4s lie outside all
        // three units.
        boolean[] blocked = grid.getBlockedDigits(4, 4);
        assertTrue(blocked[0] && blocked[1] && blocked[2]);
        assertFalse(blocked[3]);
        // Counts are indexed by the digit itself, while blocked flags start at digit 1 in slot 0.
        int[] counts = grid.getDigitCounts();
        assertEquals(2, counts[4]);
        assertEquals(1, counts[1]);
    }

    @Test
    public void solvedWhenEveryValueIsItsSolution() {
        SudokuGrid grid = SolverTest.solved();
        assertTrue(grid.isFilled() && grid.isSolved());
        grid.getCell(3, 3).setValue((byte) 0);
        assertFalse(grid.isFilled());
        // A wrong digit, one past the solution and wrapping 9 to 1, fills the cell without solving
        // the grid.
        grid.getCell(3, 3).setValue((byte) (grid.getCell(3, 3).getSolution() % 9 + 1));
        assertTrue(grid.isFilled());
        assertFalse(grid.isSolved());
    }
}
