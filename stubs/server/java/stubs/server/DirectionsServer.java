/*
 * A stand-in for Google's Directions web service, which can't be had here; the driver's running tour asks it how
 * far the bus is from the next pupil. It answers /maps/api/directions/json over HTTPS on 127.0.0.1:443 in the shape
 * the app reads, {"routes":[{"legs":[{"distance":{"value":METRES}}]}]}, METRES being the great-circle distance from
 * origin to destination (no routing engine). The key is not checked. The build makes its self-signed certificate
 * for maps.googleapis.com (target/directions.p12) and a hosts file naming that host this machine (target/hosts);
 * the test JVM resolves and trusts it through them (pom.xml, surefire's argLine).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DirectionsServer {

    private static final char[] PASSWORD = "directions".toCharArray();
    private static final double EARTH_RADIUS = 6371008.8;

    private DirectionsServer() {
    }

    public static HttpsServer start() {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/directions.p12")) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(managers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/maps/api/directions/json", DirectionsServer::answer);
            https.start();
            return https;
        } catch (Exception e) {
            throw new IllegalStateException("directions stand-in did not start", e);
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        Map<String, String> params = SchoolServer.query(ex.getRequestURI().getRawQuery());
        String[] from = params.get("origin").split(","), to = params.get("destination").split(",");
        long metres = Math.round(distance(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
                Double.parseDouble(to[0]), Double.parseDouble(to[1])));
        byte[] body = ("{\"routes\":[{\"legs\":[{\"distance\":{\"value\":" + metres + "}}]}]}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The haversine distance in metres between two points given in degrees. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
