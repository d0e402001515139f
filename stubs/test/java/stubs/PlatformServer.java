/*
 * State lives only in memory and ends with stop. User ids count up from 100001 in the order
 * accounts are first made. An order's status is fixed when the order is made, from the last
 * setPaid call, and never changes afterwards.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the platform's server (sign-in and billing), for tests: HTTP on the loopback address and
 * port that the shipped settings name. user/tpLogin makes or finds the account of a (platform, token)
 * pair; pay/order records an order, unpaid unless a test's own call to setPaid says otherwise.
 */
public class PlatformServer implements HttpHandler {

    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    /** Orders: order_id, status, product_id, amount, server_id, game_extra. */
    public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<JSONObject>());
    private volatile boolean paid;
    private HttpServer server;

    public static PlatformServer start() throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/soltalix_settings.json")),
                StandardCharsets.UTF_8);
        URI url = URI.create(new JSONObject(settings).getString("server_url"));
        PlatformServer platform = new PlatformServer();
        platform.server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        platform.server.createContext("/", platform);
        platform.server.start();
        return platform;
    }

    public void stop() {
        server.stop(0);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) {
        try {
            Map<String, String> form = VkApiServer.parseForm(
                    new String(VkApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
            if (path.equals("/user/tpLogin") && form.containsKey("platform") && form.containsKey("token")) {
                String key = form.get("platform") + ":" + form.get("token");
                JSONObject account = accounts.get(key);
                if (account == null) {
                    String userId = String.valueOf(100001 + accounts.size());
                    account = new JSONObject().put("user_id", userId).put("nickname", form.get("platform") + "_" + userId)
                            .put("token", UUID.randomUUID().toString());
                    accounts.put(key, account);
                }
                answer.put("data", account);
            } else if (path.equals("/pay/order") && form.containsKey("product_id") && form.containsKey("amount")) {
                JSONObject order = new JSONObject(form).put("order_id", "ORD" + (orders.size() + 1))
                        .put("status", paid ? "paid" : "unpaid");
                orders.add(order);
                answer.put("data", new JSONObject().put("order_id", order.get("order_id")).put("status", order.get("status")));
            } else {
                answer.put("code", 1).put("msg", "bad request: " + path + " " + form.keySet());
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
            exchange.close();
        }
    }
}
