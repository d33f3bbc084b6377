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
    private short bestSecond;
    private short bestCount;
    private short bestFirst;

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
        Runnable r = new GenerationTask(this);
        final Thread generator = new Thread(r);
        generator.start();
    }

    private void keepBest(final SudokuGrid grid, final short totalSecond, short totalFirst, short count) {
        // The grid is committed before it is kept as the best so far.
        grid.commit();
        this.bestSecond = totalSecond;
        this.bestFirst = totalFirst;
        this.bestCount = count;
        this.bestGrid = grid;
    }

    static short getClueTarget(final PuzzleLoader _this) {
        return _this.clueCount;
    }

    static GameState getCallbackTarget(final PuzzleLoader _this) {
        return _this.callbackTarget;
    }

    static SudokuGrid getBestGrid(final PuzzleLoader _this) {
        return _this.bestGrid;
    }

    /**
     * Returns false when the generator gives null, either because no grid was found or because the
     * generation was cancelled. This loader is passed as the cancel check.
     */
    static boolean generateGrid(final PuzzleLoader _this, final int count) {
        _this.midlet.showStatus(Messages.get("grid") + count + Messages.get("generating"));
        PuzzleGenerator generator = PuzzleGenerator.getInstance();

        // Create one Sudoku with a unique solution and keep it if it beats the best so far
        SudokuGrid randomSudoku;
        if ((randomSudoku = generator.setCancelCheck(_this)
                .generate(_this.clueCount)) != null) {
            // totalSecond is read before analyze runs; totalFirst and count are read after it.
            short totalSecond = randomSudoku.getTotalSecond();
            randomSudoku.analyze();
            short totalFirst = randomSudoku.getTotalFirst();
            short count2 = randomSudoku.getCount();
            // A higher count wins. On an equal count, a lower first+second sum wins, and failing
            // that a lower second alone. Example: best is first 10, second 5; a grid with 12 and 2
            // sums to 14 < 15 and replaces it, while one with 8 and 9 sums to 17 and has second 9
            // > 5, so it does not.
            if (_this.bestGrid == null) {
                _this.keepBest(randomSudoku, totalSecond, totalFirst, count2);
            } else if (count2 > _this.bestCount) {
                _this.keepBest(randomSudoku, totalSecond, totalFirst, count2);
            } else if (count2 == _this.bestCount) {
                if (totalFirst + totalSecond < _this.bestFirst + _this.bestSecond) {
                    _this.keepBest(randomSudoku, totalSecond, totalFirst, count2);
                } else if (totalSecond < _this.bestSecond) {
                    _this.keepBest(randomSudoku, totalSecond, totalFirst, count2);
                }
            }
            _this.midlet.showStatus(Messages.get("grid")
                    + count + Messages.get("generated"));
            return true;
        }
        return false;
    }

    static SudokuMidlet getMidlet(PuzzleLoader puzzleLoader) {
        return puzzleLoader.midlet;
    }
}
