package de.seldadex.sudoku;

/**
 * Tells whether a grid has exactly one solution.
 */
public final class UniquenessChecker {
    private final Cancellable cancelCheck;

    public UniquenessChecker(final Cancellable cancelCheck) {
        this.cancelCheck = cancelCheck;
    }

    public boolean hasUniqueSolution(final SudokuGrid grid) {
        return new Solver(cancelCheck, false).solve(grid).size() == 1;
    }
}
