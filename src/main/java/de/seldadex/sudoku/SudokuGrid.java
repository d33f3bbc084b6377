package de.seldadex.sudoku;

import java.util.Vector;

/**
 * The 81 cells of a Sudoku, its type (the level's name), the time played, and counts of how many
 * candidates its empty cells have.
 */
public final class SudokuGrid {
    private final String type;
    private final Cell[] cells = new Cell[81];
    private long elapsedTime;
    private short emptyCount;
    private short oneCandidateCount;
    private short twoCandidateCount;

    public SudokuGrid(final String type) {
        this.type = type;
        for (int i = 0; i < 81; i++) {
            cells[i] = new Cell();
        }
    }

    public String getType() {
        return type;
    }

    public Cell getCell(final int row, final int column) {
        return cells[row * 9 + column];
    }

    /**
     * Empties the cell at the position; false when it was empty already.
     */
    public boolean clear(final CellPosition position) {
        Cell cell = getCell(position.row, position.column);
        if (cell.getValue() == 0) {
            return false;
        }
        cell.setValue((byte) 0);
        return true;
    }

    /**
     * Puts the solution back into the cells at the given positions.
     */
    public void restore(final Vector positions) {
        for (int i = 0; i < positions.size(); i++) {
            CellPosition position = (CellPosition) positions.elementAt(i);
            Cell cell = getCell(position.row, position.column);
            cell.setValue(cell.getSolution());
        }
    }

    public void storeSolution() {
        for (int i = 0; i < 81; i++) {
            cells[i].setSolution(cells[i].getValue());
        }
    }

    /**
     * Makes every filled cell a given and every empty one not, then counts the candidates.
     */
    public void commit() {
        for (int i = 0; i < 81; i++) {
            cells[i].setGiven(cells[i].getValue() != 0);
        }
        analyze();
    }

    /**
     * Counts the empty cells, and of those the ones with one and with two candidates left.
     */
    public void analyze() {
        emptyCount = oneCandidateCount = twoCandidateCount = 0;
        for (int i = 0; i < 81; i++) {
            if (cells[i].getValue() == 0) {
                boolean[] blocked = getBlockedDigits(i / 9, i % 9);
                int candidates = 0;
                for (int digit = 0; digit < 9; digit++) {
                    if (!blocked[digit]) {
                        candidates++;
                    }
                }
                emptyCount++;
                if (candidates == 1) {
                    oneCandidateCount++;
                } else if (candidates == 2) {
                    twoCandidateCount++;
                }
            }
        }
    }

    public short getEmptyCount() {
        return emptyCount;
    }

    public short getOneCandidateCount() {
        return oneCandidateCount;
    }

    public short getTwoCandidateCount() {
        return twoCandidateCount;
    }

    public boolean isFilled() {
        for (int i = 0; i < 81; i++) {
            if (cells[i].getValue() == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isSolved() {
        for (int i = 0; i < 81; i++) {
            if (cells[i].getValue() != cells[i].getSolution()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns how often each digit stands on the board, indexed by the digit.
     */
    public int[] getDigitCounts() {
        int[] counts = new int[10];
        for (int i = 0; i < 81; i++) {
            counts[cells[i].getValue()]++;
        }
        return counts;
    }

    /**
     * Returns, indexed by digit minus one, which digits stand in the cell's row, column or box.
     */
    public boolean[] getBlockedDigits(final int row, final int column) {
        boolean[] blocked = new boolean[9];
        for (int i = 0; i < 81; i++) {
            if (cells[i].getValue() != 0 && sees(i, row, column)) {
                blocked[cells[i].getValue() - 1] = true;
            }
        }
        return blocked;
    }

    /**
     * Empties the cell unless it is a given.
     */
    public void clearCell(final int row, final int column) {
        if (!getCell(row, column).isGiven()) {
            getCell(row, column).setValue((byte) 0);
        }
    }

    /**
     * Returns the positions of the other cells in the row, column and box that hold the value.
     */
    public Vector findConflicts(final int row, final int column, final byte value) {
        Vector conflicts = new Vector();
        for (int i = 0; value != 0 && i < 81; i++) {
            if (cells[i].getValue() == value && i != row * 9 + column && sees(i, row, column)) {
                conflicts.addElement(new CellPosition((byte) (i / 9), (byte) (i % 9)));
            }
        }
        return conflicts;
    }

    /**
     * Empties every cell that is not a given.
     */
    public void clearEntries() {
        for (int i = 0; i < 81; i++) {
            clearCell(i / 9, i % 9);
        }
    }

    public void clearMarks() {
        for (int i = 0; i < 81; i++) {
            for (int mark = 0; mark < 9; mark++) {
                cells[i].setMark(mark, false);
            }
        }
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(final long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    private static boolean sees(final int index, final int row, final int column) {
        return index / 9 == row || index % 9 == column
                || CellPosition.getBlock(index / 9, index % 9) == CellPosition.getBlock(row, column);
    }
}
