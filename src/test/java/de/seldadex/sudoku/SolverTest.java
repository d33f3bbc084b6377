/*
 * Checks the solver, the uniqueness check and the candidate counts that the grid keeps, all on
 * grids built from one fixed solution that solved() fills in. Each test blanks or alters a few
 * cells and compares what is found with the values that this solution fixes. Besides solving, they
 * check that the input grid stays unchanged, that a clash or a cancel gives an empty result, and
 * that commit() counts the candidates of empty cells.
 */
package de.seldadex.sudoku;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules that generation and Solve rest on: solving, uniqueness and the candidate counts.
 */
public class SolverTest {
    /**
     * A valid solution: row r is 1..9 shifted by 3 * (r % 3) + r / 3.
     */
    static SudokuGrid solved() {
        SudokuGrid grid = new SudokuGrid("Normal");
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = grid.getCell(r, c);
                // The shift keeps every row, column and box a permutation of 1..9; for example r =
                // 1, c = 0 gives (3 + 0 + 0) % 9 + 1 = 4.
                cell.setValue((byte) ((r % 3 * 3 + r / 3 + c) % 9 + 1));
                // The solution is the value itself, so the grid starts both filled and solved.
                cell.setSolution(cell.getValue());
            }
        }
        return grid;
    }

    @Test
    public void solvesWithFilledCellsFixedAndTellsUniqueFromNot() {
        SudokuGrid grid = solved();
        grid.getCell(0, 0).setValue((byte) 0);
        grid.getCell(4, 4).setValue((byte) 0);
        Vector solutions = new Solver(new Cancellable(), false).solve(grid);
        assertEquals(1, solutions.size());
        assertEquals(1, ((SudokuGrid) solutions.firstElement()).getCell(0, 0).getValue());
        // Solving must not write into the grid it is given; the answer comes back as a separate
        // grid.
        assertEquals(0, grid.getCell(0, 0).getValue());
        assertTrue(new UniquenessChecker(new Cancellable()).hasUniqueSolution(grid));

        SudokuGrid empty = new SudokuGrid("Hard");
        // With false the solver is expected to stop after a second solution, and with true after
        // the first.
        assertEquals(2, new Solver(new Cancellable(), false).solve(empty).size());
        assertEquals(1, new Solver(new Cancellable(), true).solve(empty).size());
        assertFalse(new UniquenessChecker(new Cancellable()).hasUniqueSolution(empty));
    }

    @Test
    public void clashingEntriesOrACancelLeaveNoSolution() {
        SudokuGrid grid = solved();
        grid.getCell(0, 0).setValue((byte) 0);
        // Row 0 then lacks only 2 for (0,0), but column 0 already holds 2 at (3,0), so no digit
        // fits.
        grid.getCell(0, 1).setValue((byte) 1);
        assertEquals(0, new Solver(new Cancellable(), false).solve(grid).size());

        Cancellable cancelled = new Cancellable();
        // Cancelled before solve starts, so the search must give up and return no solutions.
        cancelled.cancel();
        assertEquals(0, new Solver(cancelled, false).solve(new SudokuGrid("Hard")).size());
    }

    @Test
    public void commitCountsEmptyCellsByTheirCandidates() {
        SudokuGrid grid = solved();
        grid.getCell(0, 0).setValue((byte) 0);
        grid.getCell(0, 3).setValue((byte) 0);
        grid.getCell(1, 0).setValue((byte) 0);
        grid.getCell(1, 3).setValue((byte) 0);
        grid.commit();
        // (0,0) and (1,3) keep two candidates, (0,3) and (1,0) one
        assertEquals(4, grid.getEmptyCount());
        assertEquals(2, grid.getOneCandidateCount());
        assertEquals(2, grid.getTwoCandidateCount());
        // commit() marks only the filled cells as given.
        assertFalse(grid.getCell(0, 0).isGiven());
        assertTrue(grid.getCell(0, 1).isGiven());
    }
}
