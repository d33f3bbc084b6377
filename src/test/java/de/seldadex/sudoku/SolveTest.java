package de.seldadex.sudoku;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SolveTest {
    @Test
    public void solveShowsTheSolutionOrSaysThereIsNone() throws Exception {
        SudokuMidlet midlet = Emulator.start();
        SudokuGrid grid = midlet.screen.grid;
        GameState state = midlet.screen.gameState;
        Cell cursor = grid.getCell(4, 4);
        byte right = cursor.getSolution();
        if (!cursor.isGiven()) {
            Emulator.keys(Canvas.KEY_NUM0 + right);
        }
        Emulator.menu(6);
        Emulator.waitFor(state::isSolutionShown);
        Emulator.settle();
        assertSame(midlet.host, Emulator.current());
        assertEquals(right, cursor.getSolution());
        assertTrue(new Solver(new Cancellable(), true).solve(grid).size() == 1);

        // A wrong entry leaves no solution: the board comes back with the message
        Emulator.menu(7);
        int wrong = 0;
        while (grid.getCell(wrong / 9, wrong % 9).isGiven()) {
            wrong++;
        }
        grid.getCell(wrong / 9, wrong % 9).setValue((byte) (grid.getCell(wrong / 9, wrong % 9).getSolution() % 9 + 1));
        Emulator.menu(6);
        Emulator.waitFor(() -> Emulator.current() == midlet.host);
        Emulator.settle();
        assertFalse(state.isSolutionShown());
        // The message box, in the focus colour, spans more of the middle row than the cursor cell
        int yellow = 0;
        for (int x = 0; x < 158; x++) {
            yellow += Emulator.pixel(x, 110) == SudokuCanvas.focusColor.getColor() ? 1 : 0;
        }
        assertTrue(yellow > 40);

        // Cancel stops the task and shows the board
        SolveTask task = new SolveTask(midlet, state, grid);
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(SolveTask.getScreen(task));
        Emulator.settle();
        Emulator.command("Cancel");
        assertSame(midlet.host, Emulator.current());
        assertFalse(task.isRunning());
    }
}
