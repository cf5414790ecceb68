/*
 * Loads the menu icons from the application's resources on a thread of its own and hands each to
 * the list view's static setters.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class MenuIconLoader implements Runnable {

    private final ItemListView list;

    MenuIconLoader(final ItemListView list) {
        this.list = list;
    }


    public final void run() {
        try {
            // An IOException on any resource stops the rest; their icons stay null and rows of
            // those types are drawn without one.
            ItemListView.setLoadsIcon(list, Image.createImage("/loads.png"));
            ItemListView.setTopIcon(list, Image.createImage("/top.png"));
            ItemListView.setSearchIcon(list, Image.createImage("/search.png"));
            Image.createImage("/about.png");
            ItemListView.setExitIcon(list, Image.createImage("/exit.png"));
            ItemListView.setLoadingIcon(list, Image.createImage("/loading.png"));
        } catch (IOException e) {
            // ignore
        }
    }
}
