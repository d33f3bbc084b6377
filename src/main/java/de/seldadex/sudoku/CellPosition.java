package de.seldadex.sudoku;

/**
 * A row and column on the board, both 0 to 8.
 */
public final class CellPosition {
    public final byte row;
    public final byte column;

    public CellPosition(final byte row, final byte column) {
        this.row = row;
        this.column = column;
    }

    public boolean equals(final Object other) {
        return other instanceof CellPosition && ((CellPosition) other).row == row
                && ((CellPosition) other).column == column;
    }

    public int hashCode() {
        return row * 9 + column;
    }

    /**
     * Returns the index of the 3x3 box that holds the cell, 0 to 8 from the top left, row by row.
     */
    public static int getBlock(final int row, final int column) {
        return row / 3 * 3 + column / 3;
    }
}
