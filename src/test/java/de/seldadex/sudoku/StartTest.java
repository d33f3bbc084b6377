/*
 * Starts the MIDlet in the emulator and checks that it opens on a canvas with a Normal puzzle of
 * roughly 33 shaded given cells. The test then picks entry 11 of the menu and waits until the
 * MIDlet's context is gone.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import de.seldadex.midlet.My20Canvas;

public class StartTest {
    @Test
    public void startsWithANormalPuzzleOpensTheMenuAndExits() throws Exception {
        SudokuMidlet midlet = Emulator.start();
        assertTrue(Emulator.current() instanceof My20Canvas);
        SudokuGrid grid = midlet.screen.grid;
        assertEquals("Normal", grid.getType());
        int givens = 0;
        for (int i = 0; i < 81; i++) {
            Cell cell = grid.getCell(i / 9, i % 9);
            if (cell.isGiven()) {
                givens++;
                // Given cells are shaded (away from the cursor in the centre)
                if (i / 9 != 4 || i % 9 != 4) {
                    // The cursor cell at (4,4) is drawn in another colour, so it is left out of
                    // this check.
                    assertEquals(0xE1E1E1, Emulator.pixel(Emulator.cellX(i % 9), Emulator.cellY(i / 9)));
                }
            }
        }
        assertTrue("about 33 given cells: " + givens, givens >= 30 && givens <= 36);

        Emulator.command("Menu");
        List menu = (List) Emulator.current();
        menu.setSelectedIndex(11, true);
        Emulator.display().commandAction(List.SELECT_COMMAND, menu);
        // A null context means the MIDlet has exited.
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
