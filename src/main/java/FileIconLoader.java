/*
 * Loads the file-type icons from the application's resources and hands each to the list view
 * through its static setters, on a thread of its own.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class FileIconLoader implements Runnable {

    private final ItemListView list;

    FileIconLoader(final ItemListView list) {
        this.list = list;
    }


    public final void run() {
        // Icons are stored in this order, so an IOException on one resource stops the rest; their
        // fields stay null, and paint draws those rows without an icon.
        try {
            ItemListView.setImageIcon(list, Image.createImage("/img.png"));
            ItemListView.setExeIcon(list, Image.createImage("/exe.png"));
            ItemListView.setZipIcon(list, Image.createImage("/zip.png"));
            ItemListView.setItemIcon(list, Image.createImage("/item.png"));
            ItemListView.setDirIcon(list, Image.createImage("/dir.png"));
            Image.createImage("/sis.png");
            ItemListView.setJarIcon(list, Image.createImage("/jar.png"));
            ItemListView.setVideoIcon(list, Image.createImage("/video.png"));
            ItemListView.setAudioIcon(list, Image.createImage("/audio.png"));
        } catch (IOException iOException) {
        }
    }
}
