/*
 * Runs the game with MicroEmulator's file record store under a new temporary home. It changes the
 * options, enters a digit and a mark, lets the clock run and exits through the menu. A second
 * emulator on the same home must then restore the grid, its cells, the time and the options. The
 * steps depend on this order.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Options and the saved game, with MicroEmulator's record store in files of a home of its own.
 */
public class SavedGameTest {
    @Test
    public void optionsApplyAtOnceAndExitKeepsGameAndSettingsForTheNextStart() throws Exception {
        // A fresh home gives an empty record store, so the first start has no saved game or
        // settings from earlier runs.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        SudokuMidlet midlet = Emulator.start("--rms", "file");
        SudokuGrid grid = midlet.screen.grid;
        GameState state = midlet.screen.gameState;
        // Reads a pixel left of the board at the height of row 4 before the layout changes.
        int left = Emulator.pixel(3, Emulator.cellY(4));

        // Board mode None centres the board; Back leaves the options as they were
        Emulator.menu(10);
        ChoiceGroup board = (ChoiceGroup) ((Form) Emulator.current()).get(0);
        board.setSelectedIndex(0, true);
        Emulator.command("Back");
        // Back throws the choice away, so the board mode keeps its earlier value.
        assertEquals(4, state.getBoardMode());
        Emulator.menu(10);
        board.setSelectedIndex(0, true);
        ChoiceGroup flags = (ChoiceGroup) ((Form) Emulator.current()).get(2);
        // Clears flag 8, "Full screen".
        flags.setSelectedIndex(8, false);
        Emulator.command("OK");
        assertEquals(0, state.getBoardMode());
        assertFalse(state.isFullScreen());
        // Without full screen the canvas is 176 pixels high instead of 220.
        assertEquals(176, midlet.screen.getHeight());
        assertNotEquals(left, 0xFFFFFF);
        // With the board centred, this point beside it now shows the white background.
        assertEquals(0xFFFFFF, Emulator.pixel(3, Emulator.cellY(4) - 31 + 9));

        // An entry, a mark and some time, then Exit
        int empty = 0;
        while (grid.getCell(empty / 9, empty % 9).isGiven()) {
            empty++;
        }
        Cell cell = grid.getCell(empty / 9, empty % 9);
        // The marks are set on the cells directly, and key 7 enters a digit at the cursor cell 4,4
        // unless that cell is a given.
        cell.setMark(6, true);
        grid.getCell(4, 4).setMark(2, true);
        if (!grid.getCell(4, 4).isGiven()) {
            Emulator.keys(Canvas.KEY_NUM7);
        }
        // Lets at least a second pass on the clock, as the check on the saved time requires.
        Thread.sleep(1000);
        Emulator.command("Menu");
        List menu = (List) Emulator.current();
        menu.setSelectedIndex(11, true);
        Emulator.display().commandAction(List.SELECT_COMMAND, menu);
        // Exit saves the game; the test waits until the MIDlet's context is gone.
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        long time = grid.getElapsedTime();
        assertTrue(time >= 1000);

        SudokuMidlet next = Emulator.start("--rms", "file");
        SudokuGrid resumed = next.screen.grid;
        // The resumed grid is a new object that must match the old one cell by cell, including
        // every mark.
        assertNotSame(grid, resumed);
        assertEquals(grid.getType(), resumed.getType());
        assertEquals(time, resumed.getElapsedTime());
        for (int i = 0; i < 81; i++) {
            Cell was = grid.getCell(i / 9, i % 9);
            Cell is = resumed.getCell(i / 9, i % 9);
            assertEquals(was.getValue(), is.getValue());
            assertEquals(was.getSolution(), is.getSolution());
            assertEquals(was.isGiven(), is.isGiven());
            for (int mark = 0; mark < 9; mark++) {
                assertEquals(was.hasMark(mark), is.hasMark(mark));
            }
        }
        // The board mode and the full screen flag set in the options also survive the restart.
        assertEquals(0, next.screen.gameState.getBoardMode());
        assertFalse(next.screen.gameState.isFullScreen());
    }
}
