/*
 * Runnable that, for a SolveTask, shows the pending results on its screen's ResultView target if
 * any exist, and otherwise resets the screen and finishes that target.
 */
package de.seldadex.sudoku;

import java.util.Vector;

final class CompletionTask implements Runnable {
    private final Vector pending;
    private final SolveTask target;

    CompletionTask(final SolveTask target, final Vector pending) {
        this.target = target;
        this.pending = pending;
    }

    public final void run() {
        if (pending.size() > 0) {
            ResultView.getTarget(SolveTask.getScreen(target)).show(pending);
        } else {
            SolveTask.getScreen(target).reset();
            ResultView.getTarget(SolveTask.getScreen(target)).finish();
        }
    }
}
