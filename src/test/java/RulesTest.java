/*
 * Tests the helpers that the screens rest on one at a time, by calling them directly instead of
 * through key presses. Emulator.start runs first, so Font, Image and the Emulator.ScreenText
 * recorder have a device to work on. A separate BrowserCanvas with no MIDlet carries the parsing
 * and loader state that the tests set and read. Small HttpServers on free ports give the exact
 * replies that the HTTP tests need, and ScreenText turns what TextLayout and ItemListView draw
 * into lines of text.
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules that the jobs rest on, in the emulator that the MIDlet runs in. */
public class RulesTest {
    static BrowserCanvas canvas;

    @BeforeClass
    public static void startEmulator() throws Exception {
        Emulator.start();
        // The canvas is built with a null MIDlet and is never shown, so setting serverUrl or
        // reading screenName here leaves the running MIDlet's canvas as it was.
        canvas = new BrowserCanvas(null);
    }

    @Test
    public void parseParamsKeepsTheOrderSplitsAtTheFirstEqualsAndDropsPairsWithoutOne() {
        // The input splits at '|' into b=2, a=x=y, junk, c= and a trailing empty piece. Only
        // pieces holding '=' are kept, cut at their first '='. The canvas also records the kept
        // keys and values in order in its keys and values lists, which the next lines check.
        Hashtable table = canvas.parseParams("b=2|a=x=y|junk|c=|");
        assertEquals(Arrays.asList("b", "a", "c"), canvas.keys);
        assertEquals(Arrays.asList("2", "x=y", ""), canvas.values);
        assertEquals("x=y", table.get("a"));
        assertFalse(table.containsKey("junk"));
    }

    @Test
    public void fileExtensionIsTheLowerCasePartAfterTheLastDotAfterTheFirstCharacter() {
        // The extension is lower-cased, and only the last dot counts. A dot at index 0, as in
        // ".jar", gives no extension, just as a name with no dot does.
        assertEquals("jar", canvas.getFileExtension("Гонки 3D.JAR"));
        assertEquals("mp3", canvas.getFileExtension("a.b.mp3"));
        assertEquals("", canvas.getFileExtension("readme"));
        assertEquals("", canvas.getFileExtension(".jar"));
    }

    @Test
    public void urlEncoderKeepsSafeCharactersAndEscapesTheRestAsUtf8() throws Exception {
        // Letters, digits and . - * _ pass through as they are. A space becomes '+', and other
        // characters become lower-case %xx escapes of their UTF-8 bytes, two bytes for each
        // Cyrillic letter here.
        assertEquals("aZ09.-*_", UrlEncoder.encode("aZ09.-*_"));
        assertEquals("a+b%26c%3d", UrlEncoder.encode("a b&c="));
        assertEquals("%d1%82%d0%b0%d0%bd%d1%91", UrlEncoder.encode("танё"));
    }

    @Test
    public void httpClientReadsTheReplyAsWindows1251() throws Exception {
        byte[] reply = {(byte) 0xC0, (byte) 0xDF, (byte) 0xE0, (byte) 0xFF, (byte) 0xA8, (byte) 0xB8, '=', '|'};
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/server.php";
            // The expected string is these bytes read as windows-1251, so a reply decoded with any
            // other charset fails the comparison.
            assertEquals("АЯаяЁё=|", new HttpClient().postRequest(url, "act=main"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it bound to
            // its port.
            server.stop(0);
        }
    }

    @Test
    public void fileInfoShowsAnEmptyReplyAsAConnectionError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends headers with no body, so the loader gets a 200 reply with empty
        // content.
        server.createContext("/", exchange -> exchange.sendResponseHeaders(200, -1));
        server.start();
        try {
            // serverUrl is where the loader sends its request. FileInfoLoader is a Thread, so join
            // waits for it to finish before screenName is read.
            canvas.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            FileInfoLoader loader = new FileInfoLoader(canvas);
            loader.start();
            loader.join();
            assertEquals("error", canvas.screenName);
        } finally {
            server.stop(0);
        }
    }

    /** Lays the text out in the given width and gives the lines drawn. */
    static String[] layout(String text, int width) {
        Emulator.ScreenText g = new Emulator.ScreenText(240, 320);
        TextLayout layout = new TextLayout();
        layout.layout(0, 0, width, 0, Font.SIZE_SMALL, 0, Font.FACE_SYSTEM, g, text);
        // The layout was given a height of 0; setHeight makes room for the lines before draw.
        layout.setHeight(1000);
        layout.draw();
        return g.text.toString().split("\n");
    }

    @Test
    public void textLayoutWrapsAtSpacesCutsALongWordAndKeepsTheLastCharacter() {
        Font font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
        String text = "Ошибка связи, проверьте работает ли у Вас интернет.";
        String[] lines = layout(text, 100);
        assertTrue(lines.length > 2);
        for (String line : lines) assertTrue(line, font.stringWidth(line) <= 100);
        // Joining the lines with single spaces gives back the text, which shows that breaks fall
        // only at spaces and each break drops just that one space.
        assertEquals(text, String.join(" ", lines));

        String word = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
        lines = layout(word, 60);
        assertTrue(lines.length > 2);
        for (String line : lines) assertTrue(line, font.stringWidth(line) <= 60);
        // This word has no space, so it is cut by width, and the pieces joined without separators
        // rebuild it, last character included.
        assertEquals(word, String.join("", lines));

        // A newline after the last space breaks the line too.
        TextLayout broken = new TextLayout();
        broken.layout(0, 0, 200, 0, Font.SIZE_SMALL, 0, Font.FACE_SYSTEM, new Emulator.ScreenText(240, 320), "Нет, не\nда");
        // Two lines' height: the newline breaks the text even though 200 pixels would hold it all.
        assertEquals(2 * font.getHeight(), broken.getTextHeight());
    }

    @Test
    public void itemListSelectionStopsAtBothEndsAndTheWindowFollowsIt() {
        ItemListView list = new ItemListView();
        list.init(canvas);
        for (int i = 0; i < 20; i++) list.addItem("id" + i, "row" + i, "dir");
        // 100 pixels hold fewer than 20 rows, so row19 starts off the painted window.
        list.viewHeight = 100;
        Emulator.ScreenText g = new Emulator.ScreenText(240, 320);
        list.paint(g);
        assertTrue(g.text.indexOf("row0\n") >= 0);
        assertTrue(g.text.indexOf("row19\n") < 0);

        // Moving up from the first row keeps id0 selected, and 25 moves down stop at id19.
        // getSelectedName gives the first argument of addItem and getSelectedLink the second.
        list.selectPrevious();
        assertEquals("id0", list.getSelectedName());
        for (int i = 0; i < 25; i++) list.selectNext();
        assertEquals("id19", list.getSelectedName());
        g = new Emulator.ScreenText(240, 320);
        list.paint(g);
        assertTrue(g.text.indexOf("row19\n") >= 0);
        assertTrue(g.text.indexOf("row0\n") < 0);

        for (int i = 0; i < 25; i++) list.selectPrevious();
        assertEquals("row0", list.getSelectedLink());
        g = new Emulator.ScreenText(240, 320);
        list.paint(g);
        assertTrue(g.text.indexOf("row0\n") >= 0);

        // A list cleared and refilled with fewer rows starts again at its first row.
        for (int i = 0; i < 25; i++) list.selectNext();
        list.clear();
        for (int i = 0; i < 3; i++) list.addItem("new" + i, "short" + i, "dir");
        // After clear and a refill with three rows, the selection is back on the first row rather
        // than left at the old index 19.
        assertEquals("new0", list.getSelectedName());
        g = new Emulator.ScreenText(240, 320);
        list.paint(g);
        assertTrue(g.text.indexOf("short0\n") >= 0);

        // A list painted before its icon loaders have run draws its rows without icons.
        ItemListView bare = new ItemListView();
        // This list never had init called, so it is painted before any icon is loaded.
        bare.addItem("id", "row", "jar");
        g = new Emulator.ScreenText(240, 320);
        bare.paint(g);
        assertTrue(g.text.indexOf("row\n") >= 0);
    }
}
