/**
 * Stand-in for the daily grid server that GridDownloadTask downloads from. It serves, on the
 * loopback address, the files of a folder: one file per language and day at
 * /<language>/<MM>-<dd>.txt (GridUrlProvider's format), each line "id,checksum,encoded json".
 * A day it has no file for answers 404.
 * Run: java dailyserver.DailyGridServer <folder> [port], then point the app at it with
 * -Dcrossword.gridUrlFormat=http://127.0.0.1:<port>/%s/%02d-%02d.txt
 */
package dailyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DailyGridServer {

    private final HttpServer server;

    private DailyGridServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts serving folder on 127.0.0.1:port (0 picks a free port, see getPort).
     */
    public static DailyGridServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
        server.start();
        return new DailyGridServer(server);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        boolean inFolder = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inFolder || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address format to give GridUrlProvider (system property crossword.gridUrlFormat).
     */
    public String getUrlFormat() {
        return "http://127.0.0.1:" + getPort() + "/%s/%02d-%02d.txt";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8099;
        DailyGridServer server = start(new File(args[0]), port);
        System.out.println("Serving " + args[0] + " at " + server.getUrlFormat());
    }
}
