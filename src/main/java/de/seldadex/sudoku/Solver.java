package de.seldadex.sudoku;

import java.util.Vector;

/**
 * Finds the solutions of a grid by backtracking, always on the empty cell with the fewest
 * candidates. Every filled cell stays fixed and the grid passed in is left untouched.
 */
public final class Solver {
    private final Cancellable cancelCheck;
    private final boolean firstOnly;
    private final byte[] values = new byte[81];
    private SudokuGrid grid;
    private Vector solutions;

    /**
     * @param cancelCheck the search stops once it is no longer running.
     * @param firstOnly   stop at the first solution; otherwise at the second.
     */
    public Solver(final Cancellable cancelCheck, final boolean firstOnly) {
        this.cancelCheck = cancelCheck;
        this.firstOnly = firstOnly;
    }

    /**
     * Returns solved copies of the grid, with its type and given cells; none when its filled cells
     * already clash or leave no way to fill the rest.
     */
    public Vector solve(final SudokuGrid grid) {
        this.grid = grid;
        solutions = new Vector();
        for (int i = 0; i < 81; i++) {
            values[i] = grid.getCell(i / 9, i % 9).getValue();
        }
        for (int i = 0; i < 81; i++) {
            byte value = values[i];
            values[i] = 0;
            boolean allowed = value == 0 || (candidates(i) & (1 << value)) != 0;
            values[i] = value;
            if (!allowed) {
                return solutions;
            }
        }
        search();
        return solutions;
    }

    /**
     * Returns true when the search is to stop.
     */
    private boolean search() {
        if (!cancelCheck.isRunning()) {
            return true;
        }
        int best = -1;
        int bestCandidates = 0;
        int bestCount = 10;
        for (int i = 0; i < 81 && bestCount > 1; i++) {
            if (values[i] == 0) {
                int candidates = candidates(i);
                int count = 0;
                for (int digit = 1; digit <= 9; digit++) {
                    if ((candidates & (1 << digit)) != 0) {
                        count++;
                    }
                }
                if (count == 0) {
                    return false;
                }
                if (count < bestCount) {
                    best = i;
                    bestCandidates = candidates;
                    bestCount = count;
                }
            }
        }
        if (best < 0) {
            solutions.addElement(copy());
            return firstOnly || solutions.size() == 2;
        }
        boolean stop = false;
        for (byte digit = 1; digit <= 9 && !stop; digit++) {
            if ((bestCandidates & (1 << digit)) != 0) {
                values[best] = digit;
                stop = search();
            }
        }
        values[best] = 0;
        return stop;
    }

    /**
     * Returns the digits that the cell's row, column and box leave free, as bits 1 to 9.
     */
    private int candidates(final int index) {
        int row = index / 9;
        int column = index % 9;
        int top = row / 3 * 3;
        int left = column / 3 * 3;
        int used = 0;
        for (int k = 0; k < 9; k++) {
            used |= 1 << values[row * 9 + k];
            used |= 1 << values[k * 9 + column];
            used |= 1 << values[(top + k / 3) * 9 + left + k % 3];
        }
        return ~used & 0x3FE;
    }

    private SudokuGrid copy() {
        SudokuGrid solved = new SudokuGrid(grid.getType());
        for (int i = 0; i < 81; i++) {
            Cell cell = solved.getCell(i / 9, i % 9);
            cell.setValue(values[i]);
            cell.setSolution(grid.getCell(i / 9, i % 9).getSolution());
            cell.setGiven(grid.getCell(i / 9, i % 9).isGiven());
        }
        return solved;
    }
}
