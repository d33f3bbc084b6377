package de.seldadex.sudoku;

import java.util.Random;
import java.util.Vector;

import unnamed.Messages;

/**
 * Creates Sudokus.
 *
 */
public final class PuzzleGenerator {
    /**
     * Boxed digits 1 to 9, shared by every instance and refilled by each constructor call.
     */
    private static final Byte[] digits = new Byte[9];

    /**
     * Random number generator.
     */
    private static final Random random = new Random();

    /**
     * Grid under construction.
     */
    private SudokuGrid grid;

    /**
     * Number of clues that should remain in the puzzle.
     */
    private short givenCount;

    private Cancellable cancelCheck;
    private UniquenessChecker checker;
    private static PuzzleGenerator instance;

    public PuzzleGenerator() {
        for (byte digit = 1; digit < 10; digit++) {
            digits[digit - 1] = new Byte(digit);
        }
    }

    /**
     * Lazily created single generator that PuzzleLoader shares across grids.
     */
    public static PuzzleGenerator getInstance() {
        if (instance == null) {
            instance = new PuzzleGenerator();
        }
        return instance;
    }

    public final PuzzleGenerator setCancelCheck(final Cancellable cancelCheck) {
        this.cancelCheck = cancelCheck;
        return this;
    }

    /**
     * Creates a Sudoku with unique solution.
     *
     * @param minClues the number of clues that remain in the puzzle. The more
     *                 clues, the easier a puzzle is to solve.
     * @return a newly created Sudoku, or <code>null</code> if none could be
     *         created.
     */
    public final SudokuGrid generate(final short minClues) {
        String type;
        // 23 clues or fewer is hard, 24 to 33 is normal, and more is easy. These bounds line up
        // with PuzzleLoader's 40, 33 and 23.
        if (minClues <= 23) {
            type = Messages.get("hard");
        } else if (minClues <= 33) {
            type = Messages.get("normal");
        } else {
            type = Messages.get("easy");
        }
        grid = new SudokuGrid(type);
        givenCount = minClues;

        // Solve a partially filled random grid to obtain a random complete Sudoku

        // Randomly distribute the digits 1 to 9 in each of the three blocks on the main diagonal
        for (int i = 0; i < 3; i++) {
            // The three diagonal blocks share no row, column or box. A random fill of each is
            // therefore always consistent, and the solver completes the rest. Each block gets a
            // fresh vector, so it uses all nine digits exactly once.
            Vector availableDigits = new Vector(digits.length);

            // Fill vector with references to available digit bytes
            for (int j = 0; j < digits.length; j++) {
                availableDigits.addElement(digits[j]);
            }

            for (byte row = (byte) (i * 3); row < i * 3 + 3; row++) {
                for (byte col = (byte) (i * 3); col < i * 3 + 3; col++) {
                    Cell cell = grid.getCell(row, col);
                    byte digit = getNextRandomDigit(availableDigits);
                    cell.setSolution(digit);
                    cell.setValue(digit);
                    cell.setGiven(true);
                }
            }
        }

        // First solution
        Solver solver = new Solver(cancelCheck, true);
        // Only the first solution is used. An empty result makes generate return null.
        Vector solutions = solver.solve(grid);
        if (!solutions.isEmpty()) {
            grid = (SudokuGrid) solutions.firstElement();
            grid.storeSolution();
        } else {
            grid = null;
        }

        if (grid != null) {
            // Choose the symmetry of removed cells (0 = main diagonal, 1 = point symmetry about the centre, 2 = vertical+horizontal)
            byte symmetry = (byte) (Math.abs(random.nextInt()) % 3);

            // Positions leave this pool once cleared, and they stay out even after a restore. Each
            // position is therefore tried at most once by a successful clear.
            Vector allGridPositions = new Vector();

            for (byte row = 0; row < 9; row++) {
                for (byte col = 0; col < 9; col++) {
                    allGridPositions.addElement(new CellPosition(row, col));
                }
            }

            // First remove thirty-six numbers without checking the solution
            removeCellsUnchecked(symmetry, (short) 36, allGridPositions);

            checker = new UniquenessChecker(cancelCheck);
            boolean uniqueSolution = checker.hasUniqueSolution(grid);

            // Remove further numbers as long as the grid still has a unique solution
            if (uniqueSolution) {
                // Example: 23 clues gives 81 - 23 - 36 = 22 further removals. If that value is
                // zero or less, no checked removal happens.
                removeCells(symmetry, (short) (81 - givenCount - 36), allGridPositions);
                uniqueSolution = true;
            }
            if (uniqueSolution) {
                grid.commit();
                return grid;
            }
        }
        // Reached when the solver found nothing or the grid left after the unchecked removals was
        // not unique.
        return null;
    }

    private byte getNextRandomDigit(final Vector availableDigits) {
        byte digit;

        final int availableCount = availableDigits.size();

        if (availableCount == 0) {
            digit = 0;
        } else {
            // Picks a random digit and removes it from the vector, so each digit is used once. An
            // empty vector yields 0.
            int digitIndex = Math.abs(random.nextInt()) % (availableCount);
            digit = ((Byte) availableDigits.elementAt(digitIndex)).byteValue();

            availableDigits.removeElementAt(digitIndex);
        }
        return digit;
    }

    /**
     * Clears a random pool position and its mirror images, returning only the cells actually
     * cleared so that restore undoes exactly those. If the first clear fails, the result is empty
     * and the pool is unchanged. Example for (1,2): symmetry 0 gives (2,1), symmetry 1 gives
     * (7,6), symmetry 2 gives (1,6), (7,2) and (7,6).
     */
    private Vector takeSymmetricCells(final int symmetry, final Vector allGridPositions) {
        Vector removedCells = new Vector();
        // The pool must not be empty, or the modulo throws ArithmeticException; both callers check
        // this first.
        short position = (short) (Math.abs(random.nextInt()) % allGridPositions.size());
        final CellPosition pos = ((CellPosition) allGridPositions.elementAt(position));

        boolean removed = grid.clear(pos);
        if (removed) {
            removedCells.addElement(pos);
            allGridPositions.removeElement(pos);
            final byte mirrorRow = (byte) (8 - pos.row);
            final byte mirrorCol = (byte) (8 - pos.column);
            switch (symmetry) {
                // Main diagonal symmetry
                case 0: {
                    CellPosition mirror = new CellPosition(pos.column, pos.row);
                    if (grid.clear(mirror)) {
                        removedCells.addElement(mirror);
                        allGridPositions.removeElement(mirror);
                    }
                    break;
                }

                // Point symmetry about the centre
                case 1: {
                    CellPosition mirror = new CellPosition(mirrorRow, mirrorCol);
                    if (grid.clear(mirror)) {
                        removedCells.addElement(mirror);
                        allGridPositions.removeElement(mirror);
                    }
                    break;
                }

                // Vertical+horizontal axes symmetry
                case 2: {
                    CellPosition mirror = new CellPosition(pos.row, mirrorCol);
                    if (grid.clear(mirror)) {
                        removedCells.addElement(mirror);
                        allGridPositions.removeElement(mirror);
                    }

                    mirror = new CellPosition(mirrorRow, pos.column);
                    if (grid.clear(mirror)) {
                        removedCells.addElement(mirror);
                        allGridPositions.removeElement(mirror);
                    }

                    mirror = new CellPosition(mirrorRow, mirrorCol);
                    if (grid.clear(mirror)) {
                        removedCells.addElement(mirror);
                        allGridPositions.removeElement(mirror);
                    }

                    break;
                }

                default:
                    ;   // do nothing
            }
        }
        return removedCells;
    }


    /**
     * Removes a given number of digits from the current grid, restoring any
     * removal that breaks the uniqueness of the solution.
     */
    private void removeCells(final int symmetry,
                             final short removedCellsCount,
                             final Vector allGridPositions) {
        int cellsRemoved = removedCellsCount;
        // Stops once the target is met, the pool is empty or cancelCheck reports it is no longer
        // running. cancelCheck must be set. After a cancel, generate still commits and returns the
        // grid with fewer removals.
        while (cellsRemoved > 0 && !allGridPositions.isEmpty() && this.cancelCheck.isRunning()) {
            Vector removedCells = takeSymmetricCells(symmetry, allGridPositions);

            boolean uniqueSolution = checker.hasUniqueSolution(grid);
            if (!uniqueSolution) {
                // The whole step is put back. Its positions have already left the pool, so they
                // remain clues.
                grid.restore(removedCells);
            } else {
                // A step that cleared nothing costs nothing here, and the loop simply draws again.
                cellsRemoved -= removedCells.size();
            }
        }
    }

    /**
     * Removes a given number of digits from the current grid without checking
     * that the solution stays unique.
     */
    private void removeCellsUnchecked(final int symmetry,
                                      final short removedCellsCount,
                                      final Vector allGridPositions) {
        int cellsRemoved = removedCellsCount;
        while (cellsRemoved > 0 && !allGridPositions.isEmpty()) {
            final Vector removedCells = takeSymmetricCells(symmetry, allGridPositions);

            cellsRemoved -= removedCells.size();
        }
    }
}
