/*
 * Sends form-encoded POST requests and returns the body decoded from single-byte Cyrillic, and
 * fetches images with GET. postRequest signals failure by returning null, which callers check;
 * loadImage lets the IOException propagate. Both close the input stream, output stream and
 * connection in a finally block.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class HttpClient {
    /**
     * Body of the latest postRequest, reset to null at the start of each call.
     */
    private String lastResponse;

    public HttpClient() {
        lastResponse = null;
    }

    /**
     * Returns the decoded body, or null if opening, writing or reading throws an IOException.
     */
    public final String postRequest(String url, String params) {
        lastResponse = null;
        int c;
        HttpConnection httpConn = null;
        InputStream is = null;
        OutputStream os = null;
        StringBuffer sb = null;
        try {
            try  {
                httpConn = (HttpConnection) Connector.open(url);
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
                httpConn.setRequestProperty("Accept_Language", "ru");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                os = httpConn.openOutputStream();
                // String.getBytes uses the platform default encoding, so params should already be
                // URL-encoded ASCII.
                os.write(params.getBytes());

                sb = new StringBuffer();
                is = httpConn.openDataInputStream();
                while ((c = is.read()) != -1) {
                    // Map single-byte Cyrillic (windows-1251) to Unicode
                    if (c >= 0xC0 && c <= 0xFF) { c += (0x410 - 0xC0); }
                    // The line above maps, e.g., byte 0xC1 to 0x411; 0xA8 and 0xB8 lie outside
                    // that range and are mapped here, and every other byte keeps its value as a
                    // char.
                    if (c == 0xA8) { c = 0x401; }
                    if (c == 0xB8) { c = 0x451; }
                    sb.append((char) c);
                }
                lastResponse = sb.toString();
            } finally {
                // Runs on success and failure alike, closing whatever was opened.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return lastResponse;
    }
    
    /**
     * Any IOException, from the connection or from decoding, reaches the caller after the streams
     * and connection are closed.
     */
    public static Image loadImage(String url) throws IOException {
        HttpConnection httpConn = null;
        InputStream is = null;
        OutputStream os = null;
        try  {
            httpConn = (HttpConnection) Connector.open(url);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            httpConn.setRequestProperty("Accept_Language", "ru");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = httpConn.openOutputStream();
            is = httpConn.openDataInputStream();
            return Image.createImage(is);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (httpConn != null) {
                httpConn.close();
            }
        }
    }
}
