// Part of the server stand-ins: the small HTTP/1.1 server on 127.0.0.1 under ContentServer and
// GeminiServer.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The small HTTP/1.1 server under the two stand-ins: 127.0.0.1 only, one request per connection,
 * daemon threads (a test JVM is never kept alive by it). Unlike {@code com.sun.net.httpserver} it
 * takes a request line with characters the app leaves unencoded (the "|" of
 * recipefinderprocess.php).
 */
final class LocalHttp {
    /** The answer to one request. */
    static class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        /** headers: lower-case names. */
        Response handle(String method, String target, Map<String, String> headers, byte[] body);
    }

    private final ServerSocket socket;
    private final ExecutorService executor;
    private final Handler handler;

    private LocalHttp(ServerSocket socket, String name, Handler handler) {
        this.socket = socket;
        this.handler = handler;
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    static LocalHttp start(int port, String name, Handler handler) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        LocalHttp http = new LocalHttp(socket, name, handler);
        Thread accept = new Thread(http::acceptLoop, name + "-accept");
        accept.setDaemon(true);
        accept.start();
        return http;
    }

    int port() {
        return socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                executor.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /** Reads one request (request line, headers, a Content-Length or chunked body), answers it and closes. */
    private void serve(Socket s) {
        try (Socket sk = s) {
            sk.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(sk.getInputStream());
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            int sp1 = requestLine.indexOf(' ');
            int sp2 = requestLine.lastIndexOf(' ');
            String method = sp1 < 0 ? requestLine : requestLine.substring(0, sp1);
            String target = sp1 < 0 ? "/" : (sp2 > sp1 ? requestLine.substring(sp1 + 1, sp2) : requestLine.substring(sp1 + 1));
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            byte[] body = new byte[0];
            String length = headers.get("content-length");
            if (length != null) {
                body = in.readNBytes(Integer.parseInt(length.trim()));
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                // The loop stops at the zero-size last chunk and reads no trailer lines or final
                // CRLF after it, unlike a full HTTP/1.1 reader; since the socket closes after one
                // answer, those bytes are never read.
                for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0;
                     n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    b.writeBytes(in.readNBytes(n));
                    line(in);
                }
                body = b.toByteArray();
            }
            Response r;
            try {
                r = handler.handle(method, target, headers, body);
            } catch (RuntimeException e) {
                r = new Response(500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
            }
            OutputStream os = sk.getOutputStream();
            // Every answer says Connection: close and the socket closes right after it, so
            // keep-alive and pipelined requests are not supported.
            os.write(("HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (!"HEAD".equals(method)) os.write(r.body);
            os.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            // Any status not listed, 500 included, gets the reason phrase "Error" instead of its
            // standard HTTP phrase such as "Internal Server Error".
            default: return "Error";
        }
    }

    /** One line without its CRLF; null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
            if (b.size() > 65536) throw new IOException("line too long");
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
