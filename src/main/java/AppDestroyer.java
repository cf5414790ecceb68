/*
 * Runnable that asks the MIDlet owning the canvas to shut down, ignoring a refusal.
 */
import javax.microedition.midlet.MIDletStateChangeException;

final class AppDestroyer implements Runnable {

    private final BrowserCanvas owner;

    AppDestroyer(final BrowserCanvas owner) {
        this.owner = owner;
    }


    public final void run() {
        try {
            // false lets destroyApp refuse by throwing; the refusal is dropped.
            BrowserCanvas.getMidlet(this.owner).destroyApp(false);
        } catch (MIDletStateChangeException ex) {
            // ignore
        }
    }
}
