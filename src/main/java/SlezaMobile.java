/*
 * MIDlet entry point that holds the display, the browser canvas and a search text box with an OK
 * and a back command. startApp prepares the canvas and shows it, pausing or destroying releases
 * the canvas's images, and the command handler goes back from the search box to the canvas on
 * either the search or the search-result screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SlezaMobile extends MIDlet implements CommandListener {
    private static BrowserCanvas canvas;
    /**
     * Empty at first, at most 30 characters, constraint 0 (TextField.ANY).
     */
    public TextBox search_area = new TextBox("Поиск", "", 30, 0);
    private Command searchCommand;
    private Command cancelCommand;
    public static Display display;


    public SlezaMobile() {
        this.searchCommand = new Command("Поиск", Command.OK, 0);
        this.cancelCommand = new Command("Отмена", Command.BACK, 1);
        this.display = Display.getDisplay(this);
        this.canvas = new BrowserCanvas(this);
        this.search_area.addCommand(this.searchCommand);
        this.search_area.addCommand(this.cancelCommand);
    }


    public void startApp() {
        // init runs before the canvas is made current so its state is set up before the first
        // paint.
        this.canvas.init();
        this.display.setCurrent(this.canvas);
    }


    public void pauseApp() {
        try {
            this.canvas.releaseImages();
        } catch (IllegalStateException ex) {
            // ignore
        }
    }


    /**
     * When the destroy is optional, a failure to release images becomes a
     * MIDletStateChangeException, which refuses the destroy and skips notifyDestroyed; an
     * unconditional destroy goes ahead anyway.
     */
    public void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
        try {
            this.canvas.releaseImages();
        } catch (IllegalStateException ex) {
            if (!unconditional) {
                throw new MIDletStateChangeException(ex.getMessage());
            }
        }
        this.notifyDestroyed();
    }


    /**
     * Cancel goes back to the search screen and OK to the results screen; the typed text is not
     * read here.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.cancelCommand) {
            display.setCurrent(this.canvas);
            this.canvas.screenName = "search";
            this.canvas.repaint();
        } else if (command == this.searchCommand) {
            display.setCurrent(this.canvas);
            this.canvas.screenName = "search_result";
            this.canvas.repaint();
        }
    }
}
