package de.seldadex.sudoku;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReviewTest {
    @Test
    public void reviewUndoesAndRedoesDigitsMarksAndClears() throws Exception {
        SudokuMidlet midlet = Emulator.start();
        SudokuGrid grid = midlet.screen.grid;
        // Two empty cells A and B in one row
        int a = 0;
        int b = 0;
        for (int i = 0; b == 0; i++) {
            for (int j = i + 1; b == 0 && j % 9 != 0; j++) {
                if (!grid.getCell(i / 9, i % 9).isGiven() && !grid.getCell(j / 9, j % 9).isGiven()) {
                    a = i;
                    b = j;
                }
            }
        }
        Cell cellA = grid.getCell(a / 9, a % 9);
        Cell cellB = grid.getCell(b / 9, b % 9);
        // A tap on the pad's last pixel selects no digit; a tap enters the pad's digit 1 in A, a
        // mark 4 goes into B, then Clear cell empties A
        Emulator.tap(170, 61 + 9 * 11);
        Emulator.tap(Emulator.cellX(a % 9), Emulator.cellY(a / 9));
        assertEquals(1, cellA.getValue());
        for (int i = a; i < b; i++) {
            Emulator.keys(PlayTest.RIGHT);
        }
        Emulator.keys(Canvas.KEY_NUM0, Canvas.KEY_NUM4, Canvas.KEY_NUM0);
        assertTrue(cellB.hasMark(3));
        for (int i = a; i < b; i++) {
            Emulator.keys(PlayTest.LEFT);
        }
        Emulator.menu(9);
        assertEquals(0, cellA.getValue());

        Emulator.menu(8);
        assertTrue(midlet.screen.gameState.isReviewMode());
        Emulator.keys(PlayTest.LEFT);
        assertEquals(1, cellA.getValue());
        Emulator.keys(PlayTest.DOWN);
        assertFalse(cellB.hasMark(3));
        Emulator.keys(PlayTest.LEFT, PlayTest.LEFT);
        assertEquals(0, cellA.getValue());
        Emulator.keys(PlayTest.UP, PlayTest.RIGHT);
        assertEquals(1, cellA.getValue());
        assertTrue(cellB.hasMark(3));
        // A tap on the left half undoes, on the right half redoes
        Emulator.tap(20, 100);
        assertFalse(cellB.hasMark(3));
        Emulator.tap(150, 100);
        Emulator.keys(PlayTest.RIGHT);
        assertTrue(cellB.hasMark(3));
        assertEquals(0, cellA.getValue());
        Emulator.menu(8);
        assertFalse(midlet.screen.gameState.isReviewMode());

        // Restart clears the history: nothing is left to undo
        Emulator.menu(4);
        Emulator.menu(8);
        Emulator.keys(PlayTest.LEFT);
        assertEquals(0, cellA.getValue());
    }
}
