package de.seldadex.sudoku;

/**
 * The generation thread: makes three grids while the loader runs and hands the best one to the
 * loader's callback target, unless the loader was cancelled.
 */
final class GenerationTask implements Runnable {
    private final PuzzleLoader loader;

    GenerationTask(final PuzzleLoader loader) {
        this.loader = loader;
    }

    public void run() {
        int count = 1;
        while (count <= 3 && loader.isRunning()) {
            if (PuzzleLoader.generateGrid(loader, count)) {
                count++;
            }
        }
        if (loader.isRunning()) {
            PuzzleLoader.getCallbackTarget(loader).gridGenerated(PuzzleLoader.getBestGrid(loader));
        }
    }
}
