// Stand-in for the game's payment server: a small HTTPS server on 127.0.0.1:443 that creates
// sessions, answers session look-ups and credits receipts, at the URLs IGPaymentConfig builds,
// or, while a test makes it unavailable, answers each request 503 with no body.
// Its certificate is the key store that javax.net.ssl.trustStore names (made by the build).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServerStandIn {

    private final HttpsServer server;
    private final Map<Integer, JSONObject> sessions = new LinkedHashMap<Integer, JSONObject>();
    private final Set<String> receivedReceipts = new HashSet<String>();
    private int nextSessionId = 1000;
    private boolean unavailable;

    private PaymentServerStandIn() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/sessions", this::sessions);
        server.createContext("/provider/notifications/google-play", this::credit);
    }

    public static PaymentServerStandIn start() throws Exception {
        PaymentServerStandIn standIn = new PaymentServerStandIn();
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: while set, each request is answered 503 with no body. */
    public synchronized void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    /** The sessions created so far, oldest first. */
    public synchronized List<JSONObject> sessions() {
        return new ArrayList<JSONObject>(sessions.values());
    }

    private synchronized void sessions(HttpExchange exchange) throws IOException {
        if (answeredUnavailable(exchange)) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/sessions")) {
                JSONObject request = new JSONObject(body(exchange));
                int sessionId = nextSessionId++;
                JSONObject session = new JSONObject()
                        .put("token", UUID.randomUUID().toString())
                        .put("status", "open")
                        .put("sessionId", sessionId)
                        .put("productId", request.getString("productId"))
                        .put("market", request.getString("market"))
                        .put("world", request.getString("world"))
                        .put("player", request.getString("player"))
                        .put("amount", Integer.parseInt(request.getString("amount")))
                        .put("currency", request.getString("currency"));
                sessions.put(sessionId, session);
                answer(exchange, 200, session.toString());
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/api/sessions/")) {
                JSONObject session = sessions.get(Integer.valueOf(path.substring("/api/sessions/".length())));
                if (session == null || !session.getString("token").equals(exchange.getRequestHeaders().getFirst("TOKEN"))) {
                    answer(exchange, 404, "{}");
                } else {
                    answer(exchange, 200, session.toString());
                }
            } else {
                answer(exchange, 404, "{}");
            }
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 400, "{}");
        }
    }

    private synchronized void credit(HttpExchange exchange) throws IOException {
        if (answeredUnavailable(exchange)) {
            return;
        }
        JSONObject session = null;
        String token = exchange.getRequestHeaders().getFirst("TOKEN");
        for (JSONObject candidate : sessions.values()) {
            if (candidate.optString("token").equals(token)) {
                session = candidate;
            }
        }
        String receipt;
        try {
            receipt = new JSONObject(body(exchange)).optString("data");
        } catch (JSONException e) {
            receipt = "";
        }
        if (session == null) {
            answer(exchange, 404, "{}");
        } else if (receipt.isEmpty()) {
            answer(exchange, 400, "{}");
        } else if (!receivedReceipts.add(receipt)) {
            answer(exchange, 500, "{}");
        } else {
            try {
                session.put("status", "done");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer(exchange, 202, "{}");
        }
    }

    private boolean answeredUnavailable(HttpExchange exchange) throws IOException {
        if (unavailable) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        }
        return unavailable;
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
