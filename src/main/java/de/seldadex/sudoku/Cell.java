package de.seldadex.sudoku;

/**
 * One square of the board: its value (0 when empty), its solution, whether it is given, and nine
 * pencil marks, mark i standing for digit i + 1.
 */
public final class Cell {
    private byte value;
    private byte solution;
    private boolean given;
    private short marks;

    public byte getValue() {
        return value;
    }

    public void setValue(final byte value) {
        this.value = value;
    }

    public byte getSolution() {
        return solution;
    }

    public void setSolution(final byte solution) {
        this.solution = solution;
    }

    public boolean isGiven() {
        return given;
    }

    public void setGiven(final boolean given) {
        this.given = given;
    }

    public boolean hasMark(final int index) {
        return (marks & (1 << index)) != 0;
    }

    public void setMark(final int index, final boolean on) {
        marks = (short) (on ? marks | (1 << index) : marks & ~(1 << index));
    }
}
