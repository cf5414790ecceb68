/*
 * Loads the three bundled button images into the canvas and requests a repaint, run as a Runnable
 * task.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class ButtonImageLoader implements Runnable {
    private final BrowserCanvas screen;

    ButtonImageLoader(BrowserCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            // Icons are set one at a time, so a failed load keeps earlier icons, skips later ones
            // and skips the repaint.
            screen.setRightIcon(Image.createImage("/rb.png"));
            screen.setLeftIcon(Image.createImage("/lb.png"));
            screen.setCenterIcon(Image.createImage("/cb.png"));
            screen.repaint();
        } catch (IOException ignored) { }
    }
}
