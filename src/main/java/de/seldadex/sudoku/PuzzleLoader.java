package de.seldadex.sudoku;

import unnamed.Messages;

/**
 * Runs Sudoku puzzle generation in a separate thread.
 *
 */
public final class PuzzleLoader extends Cancellable {
    /**
     * Callback target that is notified about the created grid.
     */
    private GameState callbackTarget;

    /**
     * Number of digits in puzzle to be generated.
     */
    private short clueCount;

    /**
     * Array containing the suggested clue count for each level.
     */
    private static short[] CLUES_BY_LEVEL = {40, 33, 23};

    private SudokuGrid bestGrid = null;
    private SudokuMidlet midlet;
    private short bestTwoCandidateCount;
    private short bestEmptyCount;
    private short bestOneCandidateCount;

    /**
     * Creates a new Sudoku generator that can be run as a background thread.
     *
     * @param callbackTarget callback target for instance that is notified about
     *                       creation of grid.
     */
    public PuzzleLoader(SudokuMidlet midlet, GameState callbackTarget) {
        this.midlet = midlet;
        this.callbackTarget = callbackTarget;
    }

    /**
     * Starts creating the grid that is sent back to the callback target.
     *
     * @param level the number of the level, between 0 (easy) and 2 (hard).
     *              A value outside that range is interpreted as 33 given
     *              digits.
     */
    public final void generate(final short level) {
        // Fallback used when level lies outside the table.
        this.clueCount = 33;    // default intermediate value;
        if (level >= 0 && level < CLUES_BY_LEVEL.length) {
            this.clueCount = CLUES_BY_LEVEL[level];
        }
        // Every call starts a new generation thread.
        new Thread(new GenerationTask(this)).start();
    }

    private void keepBest(final SudokuGrid grid, final short twoCandidateCount, short oneCandidateCount,
                          short emptyCount) {
        // The grid is committed before it is kept as the best so far.
        grid.commit();
        this.bestTwoCandidateCount = twoCandidateCount;
        this.bestOneCandidateCount = oneCandidateCount;
        this.bestEmptyCount = emptyCount;
        this.bestGrid = grid;
    }

    static short getClueTarget(final PuzzleLoader loader) {
        return loader.clueCount;
    }

    static GameState getCallbackTarget(final PuzzleLoader loader) {
        return loader.callbackTarget;
    }

    static SudokuGrid getBestGrid(final PuzzleLoader loader) {
        return loader.bestGrid;
    }

    /**
     * Returns false when the generator gives null, either because no grid was found or because the
     * generation was cancelled. This loader is passed as the cancel check.
     */
    static boolean generateGrid(final PuzzleLoader loader, final int count) {
        loader.midlet.showStatus(Messages.get("grid") + count + Messages.get("generating"));
        PuzzleGenerator generator = PuzzleGenerator.getInstance();

        // Create one Sudoku with a unique solution and keep it if it beats the best so far
        SudokuGrid randomSudoku;
        if ((randomSudoku = generator.setCancelCheck(loader)
                .generate(loader.clueCount)) != null) {
            // The two-candidate count is read before analyze runs; the others are read after it.
            short twoCandidateCount = randomSudoku.getTwoCandidateCount();
            randomSudoku.analyze();
            short oneCandidateCount = randomSudoku.getOneCandidateCount();
            short emptyCount = randomSudoku.getEmptyCount();
            // More empty cells win. On an equal number, a lower sum of one- and two-candidate
            // cells wins, and failing that fewer two-candidate cells alone. Example: best has 10
            // and 5; a grid with 12 and 2 sums to 14 < 15 and replaces it, while one with 8 and 9
            // sums to 17 and has 9 > 5 two-candidate cells, so it does not.
            if (loader.bestGrid == null) {
                loader.keepBest(randomSudoku, twoCandidateCount, oneCandidateCount, emptyCount);
            } else if (emptyCount > loader.bestEmptyCount) {
                loader.keepBest(randomSudoku, twoCandidateCount, oneCandidateCount, emptyCount);
            } else if (emptyCount == loader.bestEmptyCount) {
                if (oneCandidateCount + twoCandidateCount
                        < loader.bestOneCandidateCount + loader.bestTwoCandidateCount) {
                    loader.keepBest(randomSudoku, twoCandidateCount, oneCandidateCount, emptyCount);
                } else if (twoCandidateCount < loader.bestTwoCandidateCount) {
                    loader.keepBest(randomSudoku, twoCandidateCount, oneCandidateCount, emptyCount);
                }
            }
            loader.midlet.showStatus(Messages.get("grid")
                    + count + Messages.get("generated"));
            return true;
        }
        return false;
    }

    static SudokuMidlet getMidlet(PuzzleLoader puzzleLoader) {
        return puzzleLoader.midlet;
    }
}
