// Stand-in for the SDK's backend server: keeps its config and the events it gets in memory.
package com.elbelor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend implements HttpHandler {
    /** placement to its ad items, in passback order */
    public final Map<String, JSONArray> placements = new HashMap<>();
    /** conversion action to the campaign it completes */
    public final Map<String, String> conversions = new HashMap<>();
    /** user to point balance */
    public final Map<String, Integer> points = Collections.synchronizedMap(new HashMap<String, Integer>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    private HttpServer server;

    /** Starts on 127.0.0.1 and a free port; returns the server's url. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
            boolean post = "POST".equals(exchange.getRequestMethod());
            JSONObject body = post ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
            if (path.equals("/events")) {
                events.add(body);
                System.out.println("Backend <- " + body);
                JSONObject answer = new JSONObject();
                if ("conversion".equals(body.optString("type"))) {
                    answer.putOpt("campaignId", conversions.get(body.optString("action")));
                }
                send(exchange, 200, answer.toString());
            } else if (path.equals("/ads")) {
                JSONArray items = placements.get(value);
                send(exchange, 200, items == null ? "[]" : items.toString());
            } else if (path.equals("/points") && post) {
                String user = body.getString("user");
                int left = balance(user) - body.getInt("use");
                if (left < 0) {
                    send(exchange, 400, new JSONObject().put("error", "not enough points").toString());
                } else {
                    points.put(user, left);
                    send(exchange, 200, new JSONObject().put("point", left).toString());
                }
            } else if (path.equals("/points")) {
                send(exchange, 200, new JSONObject().put("point", balance(value)).toString());
            } else if (path.equals("/offerwall")) {
                send(exchange, 200, "<html><body><h1>Offers for " + value + "</h1></body></html>");
            } else {
                send(exchange, 404, "{}");
            }
        } catch (Exception e) {
            send(exchange, 400, "{\"error\": \"" + e.getMessage() + "\"}");
        }
    }

    private int balance(String user) {
        Integer point = points.get(user);
        return point == null ? 0 : point;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
