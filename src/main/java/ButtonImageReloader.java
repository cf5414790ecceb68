/*
 * Sets the canvas's right, left and centre icons from bundled images and then requests a repaint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class ButtonImageReloader implements Runnable {
    private final BrowserCanvas screen;

    ButtonImageReloader(BrowserCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        try { 
            // Any IOException is swallowed, so the icons set before the failure stay in place and
            // no repaint is requested.
            screen.setRightIcon(Image.createImage("/rb.png"));
            screen.setLeftIcon(Image.createImage("/lb.png"));
            screen.setCenterIcon(Image.createImage("/cb.png"));
            screen.repaint();
        } catch (IOException ignored) { }
    }
}
