/*
 * Runs the game on the Nokia MIDP-1.0 device descriptor with standard output captured, because the
 * test reads the printed DeviceControl.setLights calls. It checks that the canvas takes no pointer
 * events and that the lights go to 100 at start. Soft key -6 must list the canvas's commands, soft
 * key -7 must open the menu, and Exit must turn the lights to 0.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import de.seldadex.midlet.MyNokiaCanvas;

/**
 * The game on the Nokia MIDP-1.0 device of stubs/.
 */
public class NokiaTest {
    @Test
    public void softKeysCommandListMenuKeyAndLights() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured before start, so the setLights call made at startup is recorded.
        System.setOut(new PrintStream(out, true));
        SudokuMidlet midlet = Emulator.start("--device", "org/microemu/device/default/nokia-midp1.xml");
        MyNokiaCanvas canvas = (MyNokiaCanvas) Emulator.current();
        assertFalse(canvas.hasPointerEvents());
        assertTrue(out.toString().contains("DeviceControl.setLights(0, 100)"));

        // The left soft key lists the canvas's commands, with Back
        Emulator.keys(-6);
        List commands = (List) Emulator.current();
        // Menu is the only entry; Back is a command of the list, not an entry.
        assertEquals(1, commands.size());
        assertEquals("Menu", commands.getString(0));
        Emulator.command("Back");
        assertSame(canvas, Emulator.current());
        Emulator.keys(-6);
        // Selects the single entry, which runs Menu.
        Emulator.display().commandAction(List.SELECT_COMMAND, Emulator.current());
        Emulator.settle();
        assertSame(midlet.screen.gameState.menu, Emulator.current());

        // The right soft key, the menu key, opens the menu from the board
        Emulator.display().commandAction(List.SELECT_COMMAND, Emulator.current());
        Emulator.settle();
        assertSame(canvas, Emulator.current());
        Emulator.keys(-7);
        assertSame(midlet.screen.gameState.menu, Emulator.current());

        // Exit turns the lights off
        midlet.screen.gameState.menu.setSelectedIndex(11, true);
        Emulator.display().commandAction(List.SELECT_COMMAND, Emulator.current());
        // Output stays captured until the MIDlet's context is gone, so the setLights call made on
        // exit is recorded.
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        System.setOut(console);
        assertTrue(out.toString().contains("DeviceControl.setLights(0, 0)"));
    }
}
