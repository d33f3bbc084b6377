/*
 * Plays the grid of one emulator through key events. The cursor position is tracked in the static
 * row and column fields, which every move has to update. The tests share that grid and cursor, and
 * the test that uses Restart sets the cursor back to the centre afterwards.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Play on the board of the running game, keys as on the phone's keypad.
 */
public class PlayTest {
    /**
     * Key codes that the emulated device sends for the arrow keys; ReviewTest also uses them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static SudokuMidlet midlet;
    private static SudokuGrid grid;
    /**
     * The cursor starts in the centre cell of the board.
     */
    private static int row = 4, column = 4;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
        grid = midlet.screen.grid;
    }

    /**
     * Moves the cursor with the arrow keys.
     */
    static void moveTo(int toRow, int toColumn) throws InterruptedException {
        // Moves vertically first and then horizontally, one key press per cell, and updates row
        // and column as it goes.
        for (; row < toRow; row++) Emulator.keys(DOWN);
        for (; row > toRow; row--) Emulator.keys(UP);
        for (; column < toColumn; column++) Emulator.keys(RIGHT);
        for (; column > toColumn; column--) Emulator.keys(LEFT);
    }

    /**
     * Returns the index of the first cell whose given flag matches, skipping the cursor cell;
     * returns -1 if there is none.
     */
    static int find(boolean given) {
        for (int i = 0; i < 81; i++) {
            if (grid.getCell(i / 9, i % 9).isGiven() == given && (i / 9 != row || i % 9 != column)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void digitsMarksConflictsAndCompletion() throws Exception {
        // A given cell refuses a digit
        int given = find(true);
        moveTo(given / 9, given % 9);
        byte value = grid.getCell(row, column).getValue();
        // value % 9 + 1 always gives a different digit from 1 to 9: 9 becomes 1 and 4 becomes 5.
        Emulator.keys(Canvas.KEY_NUM0 + value % 9 + 1);
        assertEquals(value, grid.getCell(row, column).getValue());

        // A digit that a given in the same row holds turns that given red; the same digit clears
        int empty = -1;
        // Finds the first empty cell whose row has a given in the same column as the given found
        // above, so entering that given's digit clashes within the row.
        for (int i = 0; empty < 0 && i < 81; i++) {
            if (!grid.getCell(i / 9, i % 9).isGiven() && grid.getCell(i / 9, given % 9).isGiven()) {
                empty = i;
            }
        }
        byte clash = grid.getCell(empty / 9, given % 9).getValue();
        moveTo(empty / 9, empty % 9);
        Emulator.keys(Canvas.KEY_NUM0 + clash);
        assertEquals(clash, grid.getCell(row, column).getValue());
        assertEquals(0xFF0000, Emulator.pixel(Emulator.cellX(given % 9), Emulator.cellY(row)));
        // Entering the same digit again empties the cell.
        Emulator.keys(Canvas.KEY_NUM0 + clash);
        assertEquals(0, grid.getCell(row, column).getValue());

        // 0 switches mark mode: digits toggle marks
        Emulator.keys(Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM5, Canvas.KEY_NUM3, Canvas.KEY_NUM0);
        assertFalse(grid.getCell(row, column).hasMark(2));
        assertTrue(grid.getCell(row, column).hasMark(4));
        assertEquals(0, grid.getCell(row, column).getValue());

        // # switches navigation: 3 moves the cursor up and right
        Emulator.keys(Canvas.KEY_POUND, Canvas.KEY_NUM3, Canvas.KEY_POUND);
        // Moving up from row 0 wraps to row 8, so the tracked row is computed as (row + 8) % 9,
        // which is one row up with wrap-around.
        row = (row + 8) % 9;
        column = (column + 1) % 9;

        // Filling every cell correctly completes the game: the clock stops and the game is saved
        for (int i = 0; i < 81; i++) {
            Cell cell = grid.getCell(i / 9, i % 9);
            if (!cell.isGiven()) {
                moveTo(i / 9, i % 9);
                Emulator.keys(Canvas.KEY_NUM0 + cell.getSolution());
            }
        }
        assertTrue(midlet.screen.gameState.isCompleted());
        long time = grid.getElapsedTime();
        assertTrue(time > 0);
        // The elapsed time must stay the same more than a second after completion, which shows
        // that completion stopped the clock.
        Thread.sleep(1100);
        midlet.screen.pauseClock();
        assertEquals(time, grid.getElapsedTime());
        // load reads the saved game back, which must carry the same time and be marked solved.
        SudokuGrid saved = midlet.screen.gameState.load();
        assertEquals(time, saved.getElapsedTime());
        assertTrue(saved.isSolved());
    }

    @Test
    public void pauseStopsTheClockAndStartResumesIt() throws Exception {
        // Loads the shared grid again before timing it, since the completion test may have stopped
        // its clock.
        midlet.screen.gameState.loadGrid(midlet.screen.grid, false);
        Thread.sleep(200);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        long paused = midlet.screen.grid.getElapsedTime();
        assertTrue(paused >= 200);
        Thread.sleep(1000);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        midlet.screen.pauseClock();
        // Less than 500 ms gained across a one-second pause shows that pauseApp stopped the clock.
        assertTrue(midlet.screen.grid.getElapsedTime() - paused < 500);
    }

    @Test
    public void restartCheckSolutionClearCellAndContinueFromTheMenu() throws Exception {
        // Entry 4 is "Restart", which empties the entries and sets the clock to zero; the cursor
        // tracking is reset to the centre to match.
        Emulator.menu(4);
        row = column = 4;
        assertEquals(0, grid.getElapsedTime());
        int right = find(false);
        // wrong is the next non-given cell after right, and it receives a digit that differs from
        // its solution.
        int wrong = right + 1;
        while (grid.getCell(wrong / 9, wrong % 9).isGiven()) {
            wrong++;
        }
        moveTo(right / 9, right % 9);
        Emulator.keys(Canvas.KEY_NUM0 + grid.getCell(row, column).getSolution());
        moveTo(wrong / 9, wrong % 9);
        Emulator.keys(Canvas.KEY_NUM0 + grid.getCell(row, column).getSolution() % 9 + 1);

        // Check: entries right and wrong until the next key
        Emulator.menu(5);
        assertEquals(0x00FF00, Emulator.pixel(Emulator.cellX(right % 9), Emulator.cellY(right / 9)));
        assertEquals(0xFF0000, Emulator.pixel(Emulator.cellX(wrong % 9), Emulator.cellY(wrong / 9)));
        Emulator.keys(Canvas.KEY_STAR, Canvas.KEY_STAR);
        assertNotEquals(0x00FF00, Emulator.pixel(Emulator.cellX(right % 9), Emulator.cellY(right / 9)));

        // Solution: shown, digits locked out, then hidden again
        Emulator.menu(7);
        assertTrue(midlet.screen.gameState.isSolutionShown());
        // While the solution is shown, a digit key must not change the cell.
        Emulator.keys(Canvas.KEY_NUM0 + grid.getCell(row, column).getSolution());
        assertNotEquals(grid.getCell(row, column).getSolution(), grid.getCell(row, column).getValue());
        Emulator.menu(7);
        assertFalse(midlet.screen.gameState.isSolutionShown());

        // Clear cell empties the cursor cell; Restart clears every entry
        Emulator.menu(9);
        assertEquals(0, grid.getCell(row, column).getValue());
        Emulator.menu(4);
        assertEquals(0, grid.getCell(right / 9, right % 9).getValue());
        Emulator.menu(0);
        assertSame(midlet.host, Emulator.current());
    }
}
