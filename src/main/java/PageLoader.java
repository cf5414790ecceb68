/*
 * Loads one file list on its own thread: a subsection page, the top list or search results, chosen
 * by the main menu's selected name. It resets scroll state and page count, posts the request,
 * stores the parsed result as the canvas cache, then fills the file menu and results cache. A null
 * response shows the error screen with ready left false.
 */
import java.io.IOException;
import java.util.Enumeration;

public final class PageLoader extends Thread {
    private final BrowserCanvas screen;

    public PageLoader(BrowserCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.setReady(false);
        screen.screenName = "loading";
        screen.repaint();

        screen.setContentFits(false);
        screen.setAtTop(true);
        screen.setScrollOffset(0);
        screen.screenName = "filepage";
        String url = screen.serverUrl + "server.php";
        String params = "";
        // Reset to 0 so that only a "loads" listing, which carries max_page, sets a page count.
        screen.setPageCount(Integer.valueOf("0"));
        screen.getFileMenu().clear();

        // Any other selected name leaves params empty, and the POST body is empty.
        if (screen.getMainMenu().getSelectedName().equals("loads")) {
            params = "act=files&id=" + screen.getSelectedSubsection() + "&page=" + screen.getCurrentPage();
        }
        else if (screen.getMainMenu().getSelectedName().equals("top")) {
            params = "act=top";
        }
        else if (screen.getMainMenu().getSelectedName().equals("search")) {
            String s = screen.getMidlet().search_area.getString();
            // If encoding fails, the raw search text is sent.
            try { s = UrlEncoder.encode(s); } catch (IOException e) { e.printStackTrace(); }
            params = "act=search&s=" + s;
        }
        String response = screen.httpClient.postRequest(url, params);
        if (response == null) {
            screen.screenName = "error";
            screen.setErrorText("Ошибка связи, проверьте работает ли у Вас интернет. " +
                    "Если он работает, возможно проблемы с сервером, повторите попытку позже.");
            screen.repaint();
            return;
        }
        // set the new data into the cache 
        screen.setCache(screen.parseParams(response));

        // File listings carry the page count as their first entry
        if (screen.getMainMenu().getSelectedName().equals("loads")) {
            // Dropping the first pair from both vectors keeps them aligned and leaves only file
            // entries for the loop.
            screen.values.removeElementAt(0); // Page count
            screen.keys.removeElementAt(0); // max_pages

            // Read before removal, e.g. a max_page of "7" gives a page count of 7.
            screen.setPageCount(Integer.valueOf(screen.getCache().get("max_page").toString()));
            screen.getCache().remove("max_page");
        }

        int index = 0;

        /** Iterate through the received elements displaying them and remembering the downloads **/       
        String key = null;
        String name = null;
        String extension = null;

        // walk the parsed keys and values
        Enumeration keyEnum = screen.keys.elements();
        Enumeration valEnum = screen.values.elements();
        // Each item's type is the extension of its display name; the results cache maps the
        // position, e.g. "0", to the download id.
        while (valEnum != null && valEnum.hasMoreElements()) {
            name = valEnum.nextElement().toString();         // display the title text
            key = keyEnum.nextElement().toString();          // key for download id

            extension = screen.getFileExtension(name);             // file extension
            screen.getFileMenu().addItem(key, name, extension);           // send the info to the lists
            screen.getResultsCache().put(String.valueOf(index), key);
            index++;
        }
        screen.setReady(true);
        screen.repaint();
    }
}
