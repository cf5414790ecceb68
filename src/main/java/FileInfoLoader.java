/*
 * Background thread that fetches one file's details from the server and copies them onto the
 * canvas. It marks the canvas not ready and shows the loading screen. It then posts act=file_info
 * with the selected file id and turns an empty or error reply into the error screen. Otherwise it
 * parses the reply into key/value pairs and stores each on the canvas. When a screenshot is named,
 * a PictureLoader thread is given this loader, whose getCanvas exposes the canvas. Ready is set
 * again last.
 */
import java.util.Hashtable;

public final class FileInfoLoader extends Thread {

    private final BrowserCanvas canvas;

    public FileInfoLoader(final BrowserCanvas canvas) {
        this.canvas = canvas;
    }


    public final void run() {
        BrowserCanvas.setReady(this.canvas, false);
        this.canvas.screenName = "loading";
        this.canvas.repaint();
        BrowserCanvas.setContentFits(this.canvas, false);
        BrowserCanvas.setAtTop(this.canvas, true);
        BrowserCanvas.setScrollOffset(this.canvas, 0);
        // Ready stays false until the end, so the screen is already named file_info while its
        // fields are still being filled.
        this.canvas.screenName = "file_info";

        String url = this.canvas.serverUrl + "server.php";
        String params = "act=file_info&id=" + BrowserCanvas.getSelectedFile(this.canvas);
        // A null response means the request failed, and a reply shorter than "error=|", the
        // shortest the server sends, means the server failed; both are shown as a connection
        // error. On an error the list behind is ready again.
        String response = this.canvas.httpClient.postRequest(url, params);
        if (response == null || response.length() < 7) {
            this.canvas.screenName = "error";
            BrowserCanvas.setReady(this.canvas, true);
            BrowserCanvas.setErrorText(this.canvas, "Ошибка связи, проверьте работает ли у Вас интернет. Если он работает, возможно проблемы с сервером, повторите попытку позже.");
            this.canvas.repaint();
            return;
        }
        // The error text lies between the 6-character prefix and one trailing character, so
        // "error=Not found|" gives "Not found".
        if (response.substring(0, 6).equals("error=")) {
            this.canvas.screenName = "error";
            BrowserCanvas.setReady(this.canvas, true);
            BrowserCanvas.setErrorText(this.canvas, response.substring(6, response.length() - 1));
            this.canvas.repaint();
            return;
        }
        // The reply must carry every key read below; a missing key makes get return null and
        // toString throw.
        Hashtable info = BrowserCanvas.parseParams(this.canvas, response);
        String size = info.get("size").toString();
        BrowserCanvas.setSize(this.canvas, size);
        String link = info.get("link").toString();
        BrowserCanvas.setDownloadUrl(this.canvas, link);

        String desc = info.get("descr").toString();
        BrowserCanvas.setDescription(this.canvas, desc);
        String loads = info.get("loads").toString();
        BrowserCanvas.setDownloaded(this.canvas, loads);

        String type = info.get("type").toString();
        BrowserCanvas.setType(this.canvas, type);

        // Reset first so a file without a screenshot does not keep the previous file's reference
        // or cover.
        BrowserCanvas.setFileRef(this.canvas, "");
        BrowserCanvas.setCoverImage(this.canvas, null);

        if (info.get("screen").toString().length() > 0) {
            BrowserCanvas.setFileRef(this.canvas, info.get("screen").toString());
            if (BrowserCanvas.getFileRef(this.canvas).length() > 0) {
                new Thread(new PictureLoader(this)).start();
            }
        }
        String user = info.get("user").toString();
        BrowserCanvas.setAdded(this.canvas, user);
        String comments = info.get("coments").toString();
        BrowserCanvas.setComments(this.canvas, comments);

        BrowserCanvas.setReady(this.canvas, true);
        this.canvas.repaint();
    }

    final BrowserCanvas getCanvas() {
        return this.canvas;
    }

}
