/*
 * Fetches the top-level section list on its own thread and fills the canvas section menu. It
 * resets scroll state and posts act=main; a null response switches to the error screen with ready
 * left false.
 */
import java.util.Enumeration;

final class MainLoader extends Thread { 
    private final BrowserCanvas screen;

    MainLoader(BrowserCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.setReady(false);
        screen.screenName = "loading";
        screen.repaint();

        screen.setContentFits(false);
        screen.setAtTop(true);
        screen.setScrollOffset(0);
        // The screen name is set to the section view before the request, and only a failed request
        // replaces it with "error".
        screen.screenName = "main_sec";

        screen.getSectionMenu().clear();
        String url = screen.serverUrl + "server.php";
        String params = "act=main";
        String response = screen.httpClient.postRequest(url, params);
        if (response == null) {
            screen.screenName = "error";
            screen.setErrorText("Ошибка связи, проверьте работает ли у Вас интернет. " +
                    "Если он работает, возможно проблемы с сервером, повторите попытку позже.");
            screen.repaint();
            return;
        }
        // The loop below reads screen.keys and screen.values after this call, pairing them by
        // position.
        screen.parseParams(response);        

        int index = 0;

        /** Iterate through the received elements displaying them in the List **/
        String key = null;
        Enumeration keyEnum = screen.keys.elements();
        Enumeration valEnum = screen.values.elements();
        // Only valEnum is checked, so keys must hold at least as many elements; each pass maps the
        // position, e.g. "0", to the section id.
        while (valEnum != null && valEnum.hasMoreElements()) {
            key = keyEnum.nextElement().toString();       // key for section id
            screen.title = valEnum.nextElement().toString();   // display the title text
            screen.getParams().put(String.valueOf(index), key);
            screen.getSectionMenu().addItem(key, screen.title, "dir");
            index++;
        }
        screen.setReady(true);
        screen.repaint();
    }
}
