/*
 * Nokia full-screen canvas that passes drawing and input to a GameScreen and runs its own command
 * menu. Commands are kept here, ordered by priority, instead of on the canvas; once a command
 * listener is set, key -6 opens a List showing their labels plus a back command, whose selections
 * go to a MenuCommandListener. The static accessors expose the back command, command list and
 * listener to package classes, and showCanvas puts this canvas back on the display.
 */
package de.seldadex.midlet;

import com.nokia.mid.ui.FullCanvas;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.Messages;

public class MyNokiaCanvas extends FullCanvas implements ScreenHost {
    private GameScreen screen;
    private MIDlet midlet;

    /**
     * Additional commands, kept sorted by priority. They are shown in a menu
     * list when the left soft key is pressed.
     */
    private Vector commands = new Vector();

    private CommandListener commandListener;

    /**
     * The back command is only ever added to the menu list, never to commands, so it gets no menu
     * entry.
     */
    private final Command backCommand = new Command(Messages.get("back"), Command.BACK, 5000);

    public final void start(MIDlet midlet, GameScreen gameScreen) {
        this.midlet = midlet;
        this.screen = gameScreen;
        screen.start(this, this.midlet);
    }

    protected void paint(Graphics g) {
        screen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        // Key -6 opens the menu only while a listener is set; without one it goes to the screen
        // like any other key.
        if (commandListener != null && keyCode == -6) {
            showMenu();
        } else {
            screen.keyPressed(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        if (commandListener != null && keyCode == -6) {
            showMenu();
        } else {
            screen.keyRepeated(keyCode);
        }
    }

    private void showMenu() {
        // The list is built anew on each opening, so it matches the current commands; entry i
        // shows the label of commands element i.
        List menu = new List("Menu", Choice.IMPLICIT);
        menu.addCommand(backCommand);

        Enumeration elems = commands.elements();
        while (elems.hasMoreElements()) {
            menu.append(((Command) elems.nextElement()).getLabel(), null);
        }

        // The listener receives both this canvas and the list it was built for.
        menu.setCommandListener(new MenuCommandListener(this, menu));
        Display.getDisplay(midlet).setCurrent(menu);
    }

    public final void setFullScreen(boolean full) {
    }

    public void addCommand(Command command) {
        // A command already held, by equals, is left at its current place rather than moved or
        // added twice.
        if (!commands.contains(command)) {
            int pos;
            // The loop stops at the first command whose priority is not lower, so lower values
            // come first and a new command goes before equal ones. Example: priorities 1, 3, 3 and
            // a new 3 give pos 1, so the new command sits second.
            for (pos = 0; pos < commands.size(); pos++) {
                Command other = (Command) commands.elementAt(pos);
                if (other.getPriority() >= command.getPriority()) {
                    break;
                }
            }
            if (!commands.contains(command)) {
                commands.insertElementAt(command, pos);
            }
        }
    }

    /**
     * Removing a command that is not held does nothing.
     */
    public final void removeCommand(Command command) {
        if (commands.contains(command)) {
            commands.removeElement(command);
        }
    }

    public void setCommandListener(CommandListener l) {
        this.commandListener = l;
    }

    public void pointerPressed(int x, int y) {
        screen.pointerPressed(x, y);
    }

    static Command getBackCommand(MyNokiaCanvas canvas) {
        return canvas.backCommand;
    }

    /**
     * Makes the canvas the current displayable again and repaints it.
     */
    static void showCanvas(MyNokiaCanvas canvas) {
        Display.getDisplay(canvas.midlet).setCurrent(canvas);
        canvas.repaint();
    }

    static Vector getCommands(MyNokiaCanvas canvas) {
        return canvas.commands;
    }

    static CommandListener getCommandListener(MyNokiaCanvas canvas) {
        return canvas.commandListener;
    }
}
