/*
 * Loads the bundled logo into the canvas and requests a repaint; a failed load is ignored and
 * leaves the logo unset.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class LogoLoader implements Runnable {
    private final BrowserCanvas screen;

    LogoLoader(BrowserCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            screen.setLogo(Image.createImage("/logo.png"));
            screen.repaint();
        } catch (IOException ignored) { }
    }
}
