package de.seldadex.sudoku;

/**
 * A job that runs until it is cancelled.
 */
public class Cancellable {
    private volatile boolean running = true;

    public final boolean isRunning() {
        return running;
    }

    public final void cancel() {
        running = false;
    }
}
