package de.seldadex.midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Answers the command list of a MyNokiaCanvas: Back shows the canvas again, and a chosen entry
 * shows the canvas and hands the command at that index to the canvas's command listener.
 */
final class MenuCommandListener implements CommandListener {
    private final MyNokiaCanvas canvas;
    private final List menu;

    MenuCommandListener(MyNokiaCanvas canvas, List menu) {
        this.canvas = canvas;
        this.menu = menu;
    }

    public void commandAction(Command c, Displayable d) {
        MyNokiaCanvas.showCanvas(canvas);
        if (c != MyNokiaCanvas.getBackCommand(canvas)) {
            Command chosen = (Command) MyNokiaCanvas.getCommands(canvas).elementAt(menu.getSelectedIndex());
            MyNokiaCanvas.getCommandListener(canvas).commandAction(chosen, canvas);
        }
    }
}
