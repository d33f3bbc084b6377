/*
 * Tests two parts of the Nokia support. MyNokiaCanvas must keep its commands in priority order,
 * each only once. KeyTranslator must map two Motorola soft key codes to -6 and -7 and pass other
 * codes through unchanged.
 */
package de.seldadex.midlet;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class MyNokiaCanvasTest {
    @Test
    public void commandsAreKeptInPriorityOrderNewcomersFirstAndOnce() throws Exception {
        // A canvas needs the host's device
        de.seldadex.sudoku.Emulator.start();
        MyNokiaCanvas canvas = new MyNokiaCanvas();
        Command low = new Command("low", Command.SCREEN, 9);
        Command high = new Command("high", Command.SCREEN, 1);
        Command same = new Command("same", Command.SCREEN, 9);
        canvas.addCommand(low);
        canvas.addCommand(high);
        canvas.addCommand(same);
        // "same" has the same priority 9 as "low" yet comes before it, so a newcomer goes ahead of
        // equal priorities; adding "low" again neither duplicates it nor moves it.
        canvas.addCommand(low);
        Vector commands = MyNokiaCanvas.getCommands(canvas);
        assertEquals(3, commands.size());
        assertSame(high, commands.elementAt(0));
        assertSame(same, commands.elementAt(1));
        assertSame(low, commands.elementAt(2));
        canvas.removeCommand(same);
        // The vector from getCommands is read again after removeCommand, so it is the canvas's own
        // list and not a snapshot.
        assertEquals(2, commands.size());
    }

    @Test
    public void keyTranslatorMapsMotorolaSoftKeysAndKeepsTheRest() {
        assertEquals(-6, KeyTranslator.translate(-21));
        assertEquals(-7, KeyTranslator.translate(-22));
        // A code that has already been translated stays as it is when translated again.
        assertEquals(-7, KeyTranslator.translate(KeyTranslator.translate(-22)));
        assertEquals(-1, KeyTranslator.translate(-1));
        assertEquals(53, KeyTranslator.translate(53));
    }
}
