/*
 * Background thread that asks the server for the latest version and, when a non-empty version
 * comes back, stores it with its link on the canvas. The canvas then switches to the obnovlenie
 * screen and repaints in both cases.
 */
import java.util.Hashtable;

public final class UpdateChecker extends Thread {

    private final BrowserCanvas canvas;

    public UpdateChecker(final BrowserCanvas canvas) {
        this.canvas = canvas;
    }


    public final void run() {
        String response = this.canvas.httpClient.postRequest(this.canvas.serverUrl + "/server.php", "act=version");
        Hashtable info = BrowserCanvas.parseParams(this.canvas, response);
        String latest = info.get("version").toString();
        if (latest.length() > 0) {
            String link = info.get("link").toString();
            BrowserCanvas.setUpdateUrl(this.canvas, link);
            BrowserCanvas.setLatestVersion(this.canvas, latest);
        }

        this.canvas.screenName = "obnovlenie";
        this.canvas.repaint();
    }

}
