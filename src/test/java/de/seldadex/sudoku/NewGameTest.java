/*
 * Drives new-game generation in one emulator started for the whole class, so each test starts from
 * the grid that the previous test left. The first test goes through the menu. The others call
 * GameState, PuzzleLoader, PuzzleGenerator and GenerationTask directly to check that a cancel
 * keeps the current grid and that the loader's best grid is the emptiest one.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {
    private static SudokuMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
    }

    /**
     * Counts given cells, taking index i as row i/9 and column i%9.
     */
    private static int givens(SudokuGrid grid) {
        int givens = 0;
        for (int i = 0; i < 81; i++) {
            givens += grid.getCell(i / 9, i % 9).isGiven() ? 1 : 0;
        }
        return givens;
    }

    @Test
    public void newGameHardFromTheMenuEndsInAUniqueHardPuzzle() throws Exception {
        SudokuGrid old = midlet.screen.grid;
        // Entry 3 of the menu is "New game Hard".
        Emulator.menu(3);
        SudokuGrid grid = Emulator.waitForNewGrid(old);
        assertEquals("Hard", grid.getType());
        assertTrue(new UniquenessChecker(new Cancellable()).hasUniqueSolution(grid));
        // Hard grids are expected to have about 23 givens; the bound of 31 leaves room for
        // variation.
        assertTrue("about 23 given cells: " + givens(grid), givens(grid) <= 31);
        // The Cancel command is gone once the generation has delivered its grid.
        assertNull(Emulator.find("Cancel"));
    }

    @Test
    public void cancelDuringAGenerationKeepsTheOldPuzzle() throws Exception {
        SudokuGrid old = midlet.screen.grid;
        // Generation and Cancel on the event thread at once, as fast as no player could
        Display.getDisplay(midlet).callSerially(() -> {
            midlet.screen.gameState.generate(2);
            Command cancel = Emulator.find("Cancel");
            midlet.screen.gameState.commandAction(cancel, Emulator.current());
        });
        Emulator.settle();
        assertNull(Emulator.find("Cancel"));
        // Gives a generation that ignored the cancel half a second to deliver a grid.
        Thread.sleep(500);
        assertSame(old, midlet.screen.grid);
    }

    @Test
    public void aLoaderCancelledAfterAGridGeneratesAndDeliversNothing() {
        SudokuGrid old = midlet.screen.grid;
        PuzzleLoader loader = new PuzzleLoader(midlet, midlet.screen.gameState);
        // generateGrid returns false when the grid it made was not kept, so the loop repeats until
        // one grid is kept.
        while (!PuzzleLoader.generateGrid(loader, 1)) {
            // a grid whose unchecked removals left it ambiguous; try again
        }
        loader.cancel();
        assertNull(PuzzleGenerator.getInstance().setCancelCheck(loader).generate((short) 33));
        // After cancel, the generator that uses the loader as its cancel check returns null, and a
        // GenerationTask run by hand replaces nothing.
        new GenerationTask(loader).run();
        assertSame(old, midlet.screen.grid);
    }

    @Test
    public void theBestGridHasTheMostEmptyCells() {
        PuzzleLoader loader = new PuzzleLoader(midlet, midlet.screen.gameState);
        loader.generate((short) 1);
        loader.cancel();
        int best = 0;
        // Every grid kept over six attempts must be at least as empty as the best grid before it,
        // and its empty count must equal 81 minus its givens.
        for (int count = 1; count <= 6; count++) {
            if (PuzzleLoader.generateGrid(loader, count)) {
                SudokuGrid grid = PuzzleLoader.getBestGrid(loader);
                assertTrue(grid.getEmptyCount() >= best);
                assertEquals(81 - givens(grid), grid.getEmptyCount());
                best = grid.getEmptyCount();
            }
        }
    }
}
