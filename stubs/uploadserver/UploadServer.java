/*
 * Stand-in for the maker's upload server, which can't be had: it records every request AdIdUploader
 * sends (path and form body) and answers an install registration with a new objectId. The tests and
 * the README's start command run it on the port of R.string.upload_server.
 */
package uploadserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class UploadServer {

    /** Each request as "path body", e.g. "/install adId=x&package=y". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public UploadServer(String address) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(address).getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(path + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            byte[] answer = (path.endsWith("/install") ? "{\"objectId\":\"" + UUID.randomUUID() + "\"}" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
