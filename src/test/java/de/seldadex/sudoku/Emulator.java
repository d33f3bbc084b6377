package de.seldadex.sudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts SudokuMidlet in MicroEmulator without a window, as the phone would, and hands it keys,
 * taps and commands. Each test class runs in a JVM of its own (see pom.xml), so each starts one.
 */
public final class Emulator {
    static SudokuMidlet midlet;

    public static SudokuMidlet start(String... args) throws Exception {
        // The windowed emulator sets this profile; a device descriptor may set another.
        System.setProperty("microedition.profiles", "MIDP-2.0");
        java.util.List<String> all = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
        all.addAll(Arrays.asList(args));
        all.add(SudokuMidlet.class.getName());
        Headless.main(all.toArray(new String[0]));
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = (SudokuMidlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> midlet.screen != null);
        waitForNewGrid(null);
        return midlet;
    }

    /**
     * Waits until a generation has loaded a grid other than old and has drawn it.
     */
    static SudokuGrid waitForNewGrid(SudokuGrid old) throws InterruptedException {
        waitFor(() -> midlet.screen.grid != null && midlet.screen.grid != old);
        // The generation thread draws the board after it sets the grid
        Thread.sleep(300);
        settle();
        return midlet.screen.grid;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the events posted so far have been handled.
     */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            display().keyPressed(code);
            display().keyReleased(code);
            settle();
            settle();
        }
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /**
     * Runs the command with the label that the current screen carries, as its soft key would.
     */
    static void command(String label) throws InterruptedException {
        display().commandAction(find(label), current());
        settle();
    }

    static Command find(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Opens the menu with its command and chooses the entry at the index.
     */
    static void menu(int index) throws InterruptedException {
        command("Menu");
        ((List) current()).setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, current());
        settle();
    }

    /**
     * The centre of a cell on the 176x220 full screen, where the board takes 18 pixel cells with
     * borders of 2 beside the number pad.
     */
    static int cellX(int column) {
        return column * 17 + column / 3 * 2 + 9;
    }

    static int cellY(int row) {
        return 31 + row * 17 + row / 3 * 2 + 9;
    }

    /**
     * Returns the colour of the screen's pixel as the canvas paints it.
     */
    static int pixel(int x, int y) throws InterruptedException {
        settle();
        Image image = Image.createImage(176, 220);
        display().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
