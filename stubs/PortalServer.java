// Stand-in for the downloads portal's server.php, which can't be had here: a small working
// replacement that answers what SlezaMobile asks (../shared/portal-protocol.md), computing each
// reply from stubs/portal-data.txt, and serves the screenshots named there from stubs/.
// Start it from the project's root: java stubs/PortalServer.java [PORT]  (8765 by default; 0 for
// a free port). It listens on 127.0.0.1 and is reached as the JVM's http proxy, so it takes the
// absolute request lines a proxy gets.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PortalServer {
    static final int PAGE_SIZE = 5;
    static final int TOP_SIZE = 10;
    static final Path DIR = Paths.get("stubs");
    static final Charset CP1251 = Charset.forName("windows-1251");

    // One record a line of the data file, split at '|': its first field is its kind.
    static final List<String[]> records = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("portal-data.txt"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("PortalServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String contentType;
        int status = 200;
        if (path.endsWith("/server.php")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            body = answer(form).getBytes(CP1251);
            contentType = "text/plain; charset=windows-1251";
        } else {
            String name = path.substring(path.lastIndexOf('/') + 1);
            Path image = DIR.resolve(name);
            if (isScreenshot(name) && Files.exists(image)) {
                body = Files.readAllBytes(image);
                contentType = "image/png";
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.US_ASCII);
                contentType = "text/plain";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String answer(Map<String, String> form) {
        String act = form.getOrDefault("act", "");
        String id = form.getOrDefault("id", "");
        StringBuilder reply = new StringBuilder();
        switch (act) {
            case "main":
                for (String[] r : of("section")) pair(reply, r[1], r[2]);
                break;
            case "sec":
                for (String[] r : of("subsection")) if (r[2].equals(id)) pair(reply, r[1], r[3]);
                break;
            case "files": {
                List<String[]> files = new ArrayList<>();
                for (String[] r : of("file")) if (r[2].equals(id)) files.add(r);
                int pages = Math.max(1, (files.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                int page = Integer.parseInt(form.getOrDefault("page", "1"));
                pair(reply, "max_page", String.valueOf(pages));
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(files.size(), page * PAGE_SIZE); i++) {
                    pair(reply, files.get(i)[1], files.get(i)[3]);
                }
                break;
            }
            case "top": {
                List<String[]> files = of("file");
                files.sort((a, b) -> Integer.parseInt(b[5]) - Integer.parseInt(a[5]));
                for (String[] r : files.subList(0, Math.min(TOP_SIZE, files.size()))) pair(reply, r[1], r[3]);
                break;
            }
            case "search": {
                String text = form.getOrDefault("s", "").toLowerCase(Locale.ROOT);
                for (String[] r : of("file")) if (r[3].toLowerCase(Locale.ROOT).contains(text)) pair(reply, r[1], r[3]);
                break;
            }
            case "file_info": {
                String[] f = null;
                for (String[] r : of("file")) if (r[1].equals(id)) f = r;
                if (f == null) {
                    pair(reply, "error", "Файл с номером " + id + " не найден.");
                    break;
                }
                pair(reply, "size", f[4]);
                pair(reply, "link", f[9]);
                pair(reply, "descr", f[10]);
                pair(reply, "loads", f[5]);
                pair(reply, "type", f[6]);
                pair(reply, "screen", f[8]);
                pair(reply, "user", f[7]);
                pair(reply, "coments", f[11]);
                break;
            }
            case "version": {
                String[] v = of("version").get(0);
                pair(reply, "version", v[1]);
                pair(reply, "link", v[2]);
                break;
            }
            default:
                pair(reply, "error", "Неизвестный запрос.");
        }
        return reply.toString();
    }

    // A screenshot is served only where a file of the data names it.
    static boolean isScreenshot(String name) {
        for (String[] r : of("file")) if (!name.isEmpty() && r[8].endsWith("/" + name)) return true;
        return false;
    }

    static List<String[]> of(String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) if (r[0].equals(kind)) found.add(r);
        return found;
    }

    static void pair(StringBuilder reply, String key, String value) {
        reply.append(key).append('=').append(value).append('|');
    }
}
