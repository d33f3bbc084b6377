/*
 * Maps text keys to English strings through one static table, filled once when the class loads
 * from a flat array of keys and texts. get looks a key up directly. getLines reads the same table
 * and splits the text at every '|' into the lines of a multi-line message or the entries of a
 * choice list.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's English texts by key. A key that starts with [] holds several lines, split at '|'.
 */
public final class Messages {
    /**
     * Even indexes hold keys and the next odd index holds their text, so the array must keep an
     * even length; an odd length would make the loading loop read past its end.
     */
    private static final String[] TEXTS = {
            "back", "Back",
            "cancel", "Cancel",
            "ok", "OK",
            "menu", "Menu",
            "type", "Type: ",
            "solved", "Solved",
            "running", "Running",
            "time", "Time: ",
            "grid", "Grid ",
            "generating", " generating\u2026",
            "generated", " generated",
            "easy", "Easy",
            "normal", "Normal",
            "hard", "Hard",
            "solve", "Solve",
            "solving", "Solving\u2026",
            "options", "Options",
            "board", "Board",
            "pad", "Number pad",
            "settings", "Settings",
            "[]menu", "Continue|New game Easy|New game Normal|New game Hard|Restart|Check|Solve|Solution|Review"
                    + "|Clear cell|Options|Exit",
            "[]boardModes", "None|Beside|Below",
            "[]padModes", "Hidden|Plain|Grey blocked digits|Grey placed digits",
            "[]flags", "Conflict highlight|Coloured marks|Marks|Alternate digits|Block shading|Given shading"
                    + "|Auto save|Clock|Full screen",
            "[]givenCannotChanged", "A given digit|cannot be changed",
            "[]activateMrks", "Activate marks|in the options",
            "[]undoNotPossible", "Nothing|to undo",
            "[]redoNotPossible", "Nothing|to redo",
            "[]pointerUndo", "Tap left to undo,|right to redo",
            "[]noSolution", "The entries|leave no solution"};

    private static final Hashtable table = new Hashtable();

    static {
        // Steps by two so that each key and text pair becomes one entry; a repeated key would keep
        // the later text.
        for (int i = 0; i < TEXTS.length; i += 2) {
            table.put(TEXTS[i], TEXTS[i + 1]);
        }
    }

    /**
     * Returns null for a key that is not in the table.
     */
    public static String get(String key) {
        return (String) table.get(key);
    }

    /**
     * Each '|' ends a line, so n separators give n+1 lines: "None|Beside|Below" yields three and a
     * text without '|' yields one. An unknown key makes get return null, and indexOf then throws a
     * NullPointerException.
     */
    public static String[] getLines(String key) {
        String text = get(key);
        Vector lines = new Vector();
        int start = 0;
        // The search resumes at start, just past the previous separator, so two adjacent '|' give
        // an empty line.
        for (int end = text.indexOf('|'); end >= 0; end = text.indexOf('|', start)) {
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        // Adds the text after the last separator, or the whole text when there is none.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
