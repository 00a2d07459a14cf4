/*
 * Stand-in for the speed-test server (not reachable here): a small HTTP server on this machine's
 * loopback. GET /ping answers "pong"; GET /download?bytes=N sends N bytes. The app reads the
 * server's base address from the string resource speedtest_server.
 *
 * Start it with: java -cp target/classes speedtest.server.SpeedTestServer [port]
 */
package speedtest.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class SpeedTestServer {
    public static final int DEFAULT_PORT = 8089;
    private static final long MAX_BYTES = 64L * 1024 * 1024;

    private SpeedTestServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ping", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "pong".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                long size = requestedBytes(exchange.getRequestURI().getQuery());
                if (size < 0) {
                    exchange.sendResponseHeaders(400, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
                OutputStream out = exchange.getResponseBody();
                byte[] chunk = new byte[64 * 1024];
                for (long left = size; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, left));
                }
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** The bytes=N parameter of the query, or -1 when it is missing, malformed or too large. */
    private static long requestedBytes(String query) {
        if (query == null) {
            return -1;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith("bytes=")) {
                try {
                    long bytes = Long.parseLong(pair.substring(6));
                    return bytes <= MAX_BYTES ? bytes : -1;
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Speed-test server on http://127.0.0.1:" + port + "/");
    }
}
