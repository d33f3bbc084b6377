/*
 * A form shown while a SolveTask runs, holding a "solving" line and one Cancel command; any
 * command on it cancels the task and returns to the board through its GameState.
 */
package de.seldadex.sudoku;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import unnamed.Messages;

/**
 * Shown while a SolveTask runs; its Cancel stops the task and shows the board.
 */
final class ResultView extends Form implements CommandListener {
    private final SolveTask task;
    private final GameState target;

    ResultView(final SolveTask task, final GameState target) {
        super(Messages.get("solve"));
        this.task = task;
        this.target = target;
        append(Messages.get("solving"));
        addCommand(new Command(Messages.get("cancel"), Command.CANCEL, 1));
        setCommandListener(this);
    }

    public void commandAction(final Command c, final Displayable d) {
        task.cancel();
        target.showBoard();
    }

    void reset() {
        // Deletes items from the front until the form is empty.
        while (size() > 0) {
            delete(0);
        }
    }

    static GameState getTarget(final ResultView view) {
        return view.target;
    }
}
