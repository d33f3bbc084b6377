/*
 * Keeps the settings and the game state that sit outside the grid, and answers the canvas's Menu
 * and Cancel commands, the menu list and the Options form, all through one commandAction that
 * tells them apart by command and by displayable. Menu entries map by index to canvas actions, to
 * a generation run by a PuzzleLoader that ends in gridGenerated, or to a SolveTask thread. save
 * and load write and read one record holding the two modes, the nine flags and, when there is a
 * grid, its type, its time and all 81 cells, in the same order, so a change to one must be
 * mirrored in the other.
 */
package de.seldadex.sudoku;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Messages;

/**
 * The state of the game beside its grid, its settings and its commands: the canvas's Menu and
 * Cancel, the menu list and the Options form. The game and the settings are kept in a record store.
 */
public final class GameState implements CommandListener {
    private static final String STORE = "Sudoku";

    // The on/off settings, indices into flags
    private static final int CONFLICT_HIGHLIGHT = 0;
    /**
     * Each index is also the setting's line in the Options flag group, which getSelectedFlags
     * copies into flags, and its place in the saved record, so reordering them breaks both.
     */
    private static final int COLORED_MARKS = 1;
    private static final int MARKS = 2;
    private static final int ALTERNATE_DIGITS = 3;
    private static final int BLOCK_SHADING = 4;
    private static final int GIVEN_SHADING = 5;
    private static final int AUTO_SAVE = 6;
    private static final int CLOCK = 7;
    private static final int FULL_SCREEN = 8;

    private final SudokuMidlet midlet;
    /**
     * Replaced by attach, which gives the new canvas the Menu command and makes this its listener.
     */
    private SudokuCanvas canvas;

    private final Command menuCommand = new Command(Messages.get("menu"), Command.SCREEN, 1);
    /**
     * The canvas carries this only while a generation runs: generate adds it, and gridGenerated or
     * the Cancel branch removes it.
     */
    private final Command cancelCommand = new Command(Messages.get("cancel"), Command.CANCEL, 2);
    private final Command okCommand = new Command(Messages.get("ok"), Command.OK, 1);
    private final Command backCommand = new Command(Messages.get("back"), Command.BACK, 2);
    /**
     * An implicit list, so picking an entry reaches commandAction with d == menu, and menuAction
     * then reads the selected index.
     */
    final List menu = new List(Messages.get("menu"), Choice.IMPLICIT, Messages.getLines("[]menu"), null);
    /**
     * Built on the first showOptions; the three choice groups stay null until then.
     */
    private Form options;
    private ChoiceGroup boardChoice;
    private ChoiceGroup padChoice;
    private ChoiceGroup flagChoice;

    // Board mode 0 (none), 4 (controls beside) or 5 (below); selection mode 0 to 3
    private int boardMode = 4;
    private int selectionMode = 1;
    /**
     * Defaults used until load reads saved values: every setting is on except alternate digits.
     */
    private final boolean[] flags = {true, true, true, false, true, true, true, true, true};

    /**
     * loadGrid clears all four and save does not write them; solutionShown or completed locks
     * input.
     */
    private boolean markMode;
    private boolean solutionShown;
    private boolean reviewMode;
    private boolean completed;

    /**
     * The running generation, or null.
     */
    private PuzzleLoader loader;

    public GameState(final SudokuMidlet midlet, final SudokuCanvas canvas) {
        this.midlet = midlet;
        menu.setCommandListener(this);
        attach(canvas);
    }

    public void attach(final SudokuCanvas canvas) {
        this.canvas = canvas;
        canvas.addCommand(menuCommand);
        canvas.setCommandListener(this);
    }

    /**
     * Menu and Cancel come from the canvas and are matched by command first; the rest are matched
     * by the screen they came from.
     */
    public void commandAction(final Command c, final Displayable d) {
        if (c == menuCommand) {
            midlet.showMenu();
        } else if (c == cancelCommand) {
            // Stops the running generation, drops the loader and shows the board again.
            loader.cancel();
            loader = null;
            canvas.removeCommand(cancelCommand);
            showBoard();
        } else if (d == options) {
            if (c == okCommand) {
                // Maps the choice index to the mode: 0 gives 0, 1 gives 4 (controls beside) and 2
                // gives 5 (below).
                boardMode = boardChoice.getSelectedIndex() == 0 ? 0 : boardChoice.getSelectedIndex() + 3;
                selectionMode = padChoice.getSelectedIndex();
                flagChoice.getSelectedFlags(flags);
                // Full screen takes effect here; Back skips this block and leaves every setting as
                // it was.
                midlet.host.setFullScreen(isFullScreen());
                save();
            }
            showBoard();
        } else if (d == menu) {
            menuAction(menu.getSelectedIndex());
        }
    }

    /**
     * Entries by index: 1 to 3 generate, 4 to 9 act on the current grid, 10 opens Options, 11
     * exits, and 0 or any other index only shows the board.
     */
    private void menuAction(final int index) {
        // Options is handled before midlet.showBoard, since it puts its own form on the display.
        if (index == 10) {
            showOptions();
            return;
        }
        midlet.showBoard();
        // Entries 4 to 9 need a grid; without one only the board is shown.
        if (canvas.grid == null && index >= 4 && index <= 9) {
            return;
        }
        switch (index) {
            case 1:
            case 2:
            case 3:
                // Entry 1 gives level 0 (easy), 2 gives normal and 3 gives hard.
                generate(index - 1);
                break;
            case 4:
                // Reloads the current grid as unsaved, so canvas.newGame runs on it and the four
                // state flags are cleared.
                loadGrid(canvas.grid, false);
                break;
            case 5:
                canvas.redrawAll();
                break;
            case 6:
                SolveTask task = new SolveTask(midlet, this, canvas.grid);
                // The task's ResultView is shown before the thread starts, so its Cancel is
                // available from the start.
                Display.getDisplay(midlet).setCurrent(SolveTask.getScreen(task));
                new Thread(task).start();
                break;
            case 7:
                solutionShown = !solutionShown;
                canvas.resetSelection();
                break;
            case 8:
                reviewMode = !reviewMode;
                if (reviewMode) {
                    canvas.undoPointerMove();
                } else {
                    canvas.resetSelection();
                }
                break;
            case 9:
                // Clearing is refused while the solution is shown or the game is completed.
                if (!isInputLocked()) {
                    canvas.clearCell();
                }
                break;
            case 11:
                midlet.exit();
                break;
            default:
                showBoard();
        }
    }

    private void showOptions() {
        if (options == null) {
            options = new Form(Messages.get("options"));
            boardChoice = new ChoiceGroup(Messages.get("board"), Choice.EXCLUSIVE, Messages.getLines("[]boardModes"), null);
            padChoice = new ChoiceGroup(Messages.get("pad"), Choice.EXCLUSIVE, Messages.getLines("[]padModes"), null);
            flagChoice = new ChoiceGroup(Messages.get("settings"), Choice.MULTIPLE, Messages.getLines("[]flags"), null);
            options.append(boardChoice);
            options.append(padChoice);
            options.append(flagChoice);
            options.addCommand(okCommand);
            options.addCommand(backCommand);
            options.setCommandListener(this);
        }
        boardChoice.setSelectedIndex(boardMode == 0 ? 0 : boardMode - 3, true);
        padChoice.setSelectedIndex(selectionMode, true);
        flagChoice.setSelectedFlags(flags);
        Display.getDisplay(midlet).setCurrent(options);
    }

    /**
     * Shows the board and paints every cell anew.
     */
    void showBoard() {
        midlet.showBoard();
        // The flag is set before redrawBoard so that the redraw covers every cell, not only the
        // changed ones.
        canvas.redrawNeeded = true;
        canvas.redrawBoard(false);
        canvas.repaint();
    }

    /**
     * Starts generating a puzzle of the level (0 easy, 1 normal, 2 hard); the canvas carries Cancel
     * meanwhile.
     */
    void generate(final int level) {
        if (loader != null) {
            loader.cancel();
        }
        loader = new PuzzleLoader(midlet, this);
        // Cancel is added before generation starts, so it can stop the run from its first moment.
        canvas.addCommand(cancelCommand);
        loader.generate((short) level);
    }

    /**
     * Called by the generation thread with the best grid it made.
     */
    void gridGenerated(final SudokuGrid grid) {
        loader = null;
        canvas.removeCommand(cancelCommand);
        canvas.loadNewBoard(grid);
        save();
    }

    /**
     * Shows the first solution that the solver found on the board.
     */
    void show(final Vector solutions) {
        // Uses only the first of the solutions the solver returns; the caller must pass at least
        // one, since firstElement throws on an empty Vector.
        SudokuGrid solved = (SudokuGrid) solutions.firstElement();
        for (int i = 0; i < 81; i++) {
            // Only each cell's solution field changes; the player's entries stay, and
            // solutionShown then locks input.
            canvas.grid.getCell(i / 9, i % 9).setSolution(solved.getCell(i / 9, i % 9).getValue());
        }
        solutionShown = true;
        showBoard();
    }

    /**
     * Shows the board with the message that the entries leave no solution.
     */
    void finish() {
        showBoard();
        canvas.showMessage(Messages.getLines("[]noSolution"), true);
    }

    public void loadGrid(final SudokuGrid grid, final boolean saved) {
        canvas.grid = grid;
        markMode = solutionShown = reviewMode = completed = false;
        // A resumed game keeps its cells and time; only a new one goes through canvas.newGame.
        if (!saved) {
            canvas.newGame();
        }
        canvas.resumeClock();
        canvas.resetSelection();
    }

    public void setCompleted() {
        canvas.pauseClock();
        completed = true;
        save();
    }

    /**
     * Writes the settings and the game to the record store.
     */
    public void save() {
        // The clock is paused before the elapsed time is read, and save leaves it paused.
        canvas.pauseClock();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record layout: two mode bytes, nine flag booleans, a grid flag, then the type, the
            // time and for each cell its value, solution, given flag and marks.
            out.writeByte(boardMode);
            out.writeByte(selectionMode);
            for (int i = 0; i < flags.length; i++) {
                out.writeBoolean(flags[i]);
            }
            SudokuGrid grid = canvas.grid;
            out.writeBoolean(grid != null);
            if (grid != null) {
                out.writeUTF(grid.getType());
                out.writeLong(grid.getElapsedTime());
                for (int i = 0; i < 81; i++) {
                    Cell cell = grid.getCell(i / 9, i % 9);
                    out.writeByte(cell.getValue());
                    out.writeByte(cell.getSolution());
                    out.writeBoolean(cell.isGiven());
                    int marks = 0;
                    for (int mark = 0; mark < 9; mark++) {
                        // Packs mark i into bit i; marks 0 and 2 set give 5.
                        marks |= cell.hasMark(mark) ? 1 << mark : 0;
                    }
                    out.writeShort(marks);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The store holds one record: the first save adds it, and in a new store it gets ID 1,
            // the ID each later save overwrites.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the settings from the record store and returns the saved game, or null when there is
     * none.
     */
    SudokuGrid load() {
        SudokuGrid grid = null;
        try {
            // Opening with create set means a first run finds an empty store and returns null with
            // the default settings.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The settings are read and applied even when no grid was saved.
                boardMode = in.readByte();
                selectionMode = in.readByte();
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = in.readBoolean();
                }
                if (in.readBoolean()) {
                    grid = new SudokuGrid(in.readUTF());
                    grid.setElapsedTime(in.readLong());
                    for (int i = 0; i < 81; i++) {
                        Cell cell = grid.getCell(i / 9, i % 9);
                        cell.setValue(in.readByte());
                        cell.setSolution(in.readByte());
                        cell.setGiven(in.readBoolean());
                        // readShort sign-extends, but only bits 0 to 8 are tested, so that is
                        // harmless.
                        int marks = in.readShort();
                        for (int mark = 0; mark < 9; mark++) {
                            cell.setMark(mark, (marks & (1 << mark)) != 0);
                        }
                    }
                }
            }
            store.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Null when there is no record, no saved grid, or reading failed, though settings read
        // before a failure stay applied.
        return grid;
    }

    public void toggleMarkMode() {
        markMode = !markMode;
        canvas.redrawBoard(false);
        canvas.repaint();
    }

    public int getMenuKey() {
        // The right soft key, the code KeyTranslator maps other makers' right soft key to (for
        // example -22).
        return -7;
    }

    public boolean isInputLocked() {
        // Locks entry while the solution is shown or after the puzzle is completed.
        return solutionShown || completed;
    }

    public int getBoardMode() {
        return boardMode;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public boolean isMarkMode() {
        return markMode;
    }

    public boolean isSolutionShown() {
        return solutionShown;
    }

    public boolean isReviewMode() {
        return reviewMode;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isConflictHighlightEnabled() {
        return flags[CONFLICT_HIGHLIGHT];
    }

    public boolean isColoredMarks() {
        return flags[COLORED_MARKS];
    }

    public boolean isMarksEnabled() {
        return flags[MARKS];
    }

    public boolean isAlternateDigits() {
        return flags[ALTERNATE_DIGITS];
    }

    public boolean isBlockShading() {
        return flags[BLOCK_SHADING];
    }

    public boolean isGivenShading() {
        return flags[GIVEN_SHADING];
    }

    public boolean isAutoSave() {
        return flags[AUTO_SAVE];
    }

    public boolean isClockEnabled() {
        return flags[CLOCK];
    }

    public boolean isFullScreen() {
        return flags[FULL_SCREEN];
    }
}
