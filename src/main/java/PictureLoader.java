/*
 * Downloads the cover image from the canvas's file reference on a worker, stores it on the canvas,
 * logs progress and repaints.
 */
import java.io.IOException;

/**
 * Worker that loads the picture of the current file over the network.
 */
final class PictureLoader implements Runnable {
    private final FileInfoLoader owner;

    PictureLoader(FileInfoLoader owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            owner.getCanvas().logMessage("Загружаем картинку");
            BrowserCanvas.setCoverImage(owner.getCanvas(), HttpClient.loadImage(owner.getCanvas().getFileRef()));
            owner.getCanvas().logMessage("Загрузили");
            owner.getCanvas().repaint();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
