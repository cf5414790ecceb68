import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.fail;

/**
 * Starts, once for all tests, the stand-in portal server from stubs/ on a free port of 127.0.0.1
 * with the JVM's http proxy pointed at it, and SlezaMobile headless in MicroEmulator; then drives
 * the canvas as the device does, on the device's own event thread, and reads its screen as text.
 */
final class Emulator {
    static Process server;
    static BrowserCanvas canvas;
    /** What the emulator was told: platformRequest's "MIDlet requests that the device handle ..." among it. */
    static final List<String> messages = new Vector<>();

    /**
     * Both test classes call this, so only the first call starts the server and the MIDlet, and
     * every later call returns the same canvas.
     */
    static synchronized BrowserCanvas start() throws Exception {
        if (canvas == null) {
            // The port argument 0 lets the server take a free port, so runs never collide on a
            // fixed one.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalServer.java", "0")
                    .redirectErrorStream(true).start();
            // The server is destroyed when the JVM exits, even after a failed test.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // The proxy is set before Headless.main, so even the MIDlet's first request goes to
            // the server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
            // The listener is added before the MIDlet starts, so no message from its start is
            // lost.
            Message.addListener((level, title, text, throwable) -> messages.add(text));
            Headless.main(new String[] {"--usesystemclassloader", "SlezaMobile"});
            waitFor(() -> SlezaMobile.display != null && SlezaMobile.display.getCurrent() instanceof BrowserCanvas);
            canvas = (BrowserCanvas) SlezaMobile.display.getCurrent();
        }
        return canvas;
    }

    /** Runs the task on the device's event thread, where it queues key and paint events, and waits for it. */
    static void onDevice(Runnable task) {
        // One-element arrays let the lambda hand its outcome back to this thread.
        Throwable[] thrown = new Throwable[1];
        boolean[] done = new boolean[1];
        SlezaMobile.display.callSerially(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            // The flag is set under the lock with notifyAll; the wait below also wakes every 100
            // ms to recheck it.
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            // Gives up after 10 s; the check below then fails unless the task threw.
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // A throw from the task is reported ahead of the timeout.
        if (thrown[0] != null) throw new AssertionError(thrown[0]);
        if (!done[0]) fail("the device's event thread did not run the task");
    }

    /** Presses each key as the device does, and lets the loader it starts finish, as a user waits for it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            onDevice(() -> canvas.keyPressed(key));
            // Waiting after each key means the next key meets a screen whose data has loaded.
            waitForLoaders();
        }
    }

    static void waitForLoaders() throws Exception {
        waitFor(() -> {
            // Loaders are threads, so the condition holds only once none of these kinds is alive.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof MainLoader || t instanceof SectionLoader || t instanceof PageLoader
                        || t instanceof FileInfoLoader || t instanceof UpdateChecker) return false;
            }
            return true;
        });
    }

    /** Paints the canvas once, as a repaint would, and gives each string and image it drew, a line each. */
    static String screen() {
        return paint().text.toString();
    }

    static ScreenText paint() {
        // A fresh ScreenText for each paint, so its text holds this paint only.
        ScreenText g = new ScreenText(canvas.getWidth(), canvas.getHeight());
        onDevice(() -> canvas.paint(g));
        return g;
    }

    /** Waits until the screen shows every one of the texts, and gives the screen. */
    static String waitScreen(String... texts) throws Exception {
        // Keeps the last screen polled, for the failure message.
        String[] shown = {""};
        boolean found = poll(() -> {
            shown[0] = screen();
            // A text that TextLayout wrapped is found across its lines.
            String joined = shown[0].replace('\n', ' ');
            for (String text : texts) if (!joined.contains(text)) return false;
            return true;
        });
        if (!found) throw new AssertionError("the screen did not show " + String.join(", ", texts) + "; it shows:\n" + shown[0]);
        return shown[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!poll(condition)) fail("timed out waiting for a condition");
    }

    /** Asks the condition every 50 ms for 15 s, and tells whether it came true. */
    private static boolean poll(Callable<Boolean> condition) throws Exception {
        // The condition is asked before the first sleep, so one that already holds returns at
        // once.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.call()) return true;
        }
        return false;
    }

    /** A Graphics that draws on an image and writes down each string, and the size of each image, it draws. */
    static final class ScreenText extends Graphics {
        final StringBuffer text = new StringBuffer();
        /** The y at which each string was last drawn. */
        final Map<String, Integer> top = new HashMap<>();
        private final Graphics g;

        ScreenText(int width, int height) {
            g = Image.createImage(width, height).getGraphics();
        }

        /**
         * Strings are trimmed, and a string drawn twice keeps the y of its later draw.
         */
        public void drawString(String s, int x, int y, int anchor) { text.append(s.trim()).append('\n'); top.put(s.trim(), y); g.drawString(s, x, y, anchor); }
        // A null image goes on to the device's Graphics, which throws as a phone does.
        public void drawImage(Image i, int x, int y, int anchor) {
            // A 96 by 64 image is written as "[image 96x64]".
            if (i != null) text.append("[image " + i.getWidth() + "x" + i.getHeight() + "]\n");
            g.drawImage(i, x, y, anchor);
        }
        public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setFont(Font font) { g.setFont(font); }
        public Font getFont() { return g.getFont(); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
    }
}
