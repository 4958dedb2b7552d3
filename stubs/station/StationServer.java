// Stand-in for the station's server (https://ssl.aloncast.com:1665), which cannot be had here. It
// answers GET /currentsong with the first line of a title file, read again at each request, and
// GET /stream with the bytes of a stream file, over HTTPS with the certificate that the build makes
// (target/station.jks, the run's trust store). The run maps ssl.aloncast.com to 127.0.0.1.
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer {
    public static HttpsServer start(Path titleFile, Path streamFile) throws Exception {
        char[] password = "station".toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, beside which SunJSSE's fails.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 1665), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/currentsong", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            send(exchange, Files.readAllLines(titleFile).get(0).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/stream", exchange -> send(exchange, Files.readAllBytes(streamFile)));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
