/*
 * Stand-in for the maker's servers, which can't be had: the licence servers (Register,
 * Register_rst, UnRegister, lifestudy.Register), the media server list (b02config), the media
 * servers (servercheck.xml and the audio files that b05PlayService and b07booknote fetch), the ad
 * service (b03player) and the menu server (a01menu, DCSTools.menuServer).
 *
 * It only serves the files under stubs/www on 127.0.0.1 port 80, whatever the host name: the URL
 * path is the file path, the query is ignored. The licence files hold a refusal ("2##"), so the
 * licence check always refuses. A "Range: bytes=N-" request gets 206 and the rest of the file.
 * The code's host names reach it through stubs/hosts. Start it from the repository root:
 *   java -Djdk.net.hosts.file=stubs/hosts stubs/StubServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final Path ROOT = Path.of("stubs", "www").toAbsolutePath().normalize();
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer: serving " + ROOT + " on 127.0.0.1:80");
    }

    static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Path file = ROOT.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(file);
            int from = 0, to = data.length - 1, code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches()) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
                if (from >= data.length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            int length = to - from + 1;
            ex.getResponseHeaders().set("Content-Type", type(file, data));
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, length);
            }
        }
    }

    static String type(Path file, byte[] data) {
        String name = file.getFileName().toString();
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".png")) return "image/png";
        if (new String(data, 0, Math.min(5, data.length)).equals("<?xml")) return "text/xml; charset=UTF-8";
        return "text/plain; charset=UTF-8";
    }
}
