/*
 * Background thread that fills the canvas's sub-menu with the entries of the selected section. It
 * marks the canvas not ready, empties the sub-menu and posts act=sec with the section id. A null
 * reply shows the error screen. Otherwise parseParams handles the reply and the canvas's keys and
 * values vectors are read in step, each pair becoming a row typed dir.
 */
import java.util.Enumeration;

public final class SectionLoader extends Thread {

    private final BrowserCanvas canvas;

    public SectionLoader(final BrowserCanvas canvas) {
        this.canvas = canvas;
    }


    public final void run() {
        BrowserCanvas.setReady(this.canvas, false);
        this.canvas.screenName = "loading";
        this.canvas.repaint();
        BrowserCanvas.setContentFits(this.canvas, false);
        BrowserCanvas.setAtTop(this.canvas, true);
        BrowserCanvas.setScrollOffset(this.canvas, 0);
        this.canvas.screenName = "sec_menu";
        BrowserCanvas.getSubMenu(this.canvas).clear();

        String url = this.canvas.serverUrl + "server.php";
        String params = "act=sec&id=" + BrowserCanvas.getSelectedSection(this.canvas);
        String response = this.canvas.httpClient.postRequest(url, params);
        if (response == null) {
            this.canvas.screenName = "error";
            BrowserCanvas.setErrorText(this.canvas, "Ошибка связи, проверьте работает ли у Вас интернет. Если он работает, возможно проблемы с сервером, повторите попытку позже.");
            this.canvas.repaint();
            return;
        }
        BrowserCanvas.parseParams(this.canvas, response);
        int index = 0;
        Enumeration keyEnum = this.canvas.keys.elements();
        // index counts rows from 0, so page params map "0", "1" and onward to the row names in
        // list order.
        for (Enumeration valEnum = this.canvas.values.elements(); valEnum != null && valEnum.hasMoreElements(); ++index) {
            String name = keyEnum.nextElement().toString();
            String href = valEnum.nextElement().toString();
            BrowserCanvas.getSubMenu(this.canvas).addItem(name, href, "dir");
            BrowserCanvas.getPageParams(this.canvas).put(String.valueOf(index), name);
        }
        BrowserCanvas.setReady(this.canvas, true);
        this.canvas.repaint();
    }

}
