// Stand-in for the Zalrelor ad server (an ad service, not rebuilt): a small HTTP server on
// 127.0.0.1 that serves the ads its caller gives it, one per ad space. It answers AdManager's
// POST /ad, serves the creative files, the click-through page and a video's end page, and records
// the requests it gets.
package com.zalrelor.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer {
    /** An ad: its creative's type ("img", "html5", "video"), file and size. */
    public static class Ad {
        final String type;
        final String fileName;
        final byte[] content;
        final int width;
        final int height;

        public Ad(String type, String fileName, byte[] content, int width, int height) {
            this.type = type;
            this.fileName = fileName;
            this.content = content;
            this.width = width;
            this.height = height;
        }
    }

    private final HttpServer server;
    private final Map<String, Ad> ads = new ConcurrentHashMap<>();
    /** What was asked of the server, in order: "ad:SPACE:CLIENT", "file:NAME", "track:EVENT:SPACE", "click:SPACE", "end:SPACE". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The body of the last ad request. */
    public volatile JSONObject lastAdRequest;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void serve(String spaceId, Ad ad) {
        ads.put(spaceId, ad);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        try {
            if (path[0].equals("ad")) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                lastAdRequest = request;
                String space = request.optString("space_id");
                requests.add("ad:" + space + ":" + request.optString("client_id"));
                reply(exchange, 200, "application/json", answer(space).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path[0].equals("files") && path.length == 3 && ads.containsKey(path[1])) {
                requests.add("file:" + path[2]);
                reply(exchange, 200, contentType(path[2]), ads.get(path[1]).content);
            } else if (path[0].equals("track") && path.length == 3) {
                requests.add("track:" + path[1] + ":" + path[2]);
                reply(exchange, 200, "text/plain", new byte[0]);
            } else if ((path[0].equals("click") || path[0].equals("end")) && path.length == 2) {
                requests.add(path[0] + ":" + path[1]);
                reply(exchange, 200, "text/html", ("<html><body>" + path[0] + " page of " + path[1] + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String space) throws Exception {
        Ad ad = ads.get(space);
        if (ad == null) {
            return new JSONObject().put("message", "no ad for space " + space);
        }
        String base = url();
        JSONObject trackers = new JSONObject();
        for (int event : new int[]{2, 11}) {
            trackers.put(String.valueOf(event), new JSONArray().put(base + "/track/" + event + "/" + space));
        }
        JSONObject answer = ad.type.equals("video") ? new JSONObject().put("end_page_url", base + "/end/" + space) : new JSONObject();
        return answer
                .put("creative", new JSONObject().put("type", ad.type).put("url", base + "/files/" + space + "/" + ad.fileName)
                        .put("width", ad.width).put("height", ad.height))
                .put("click_url", base + "/click/" + space)
                .put("trackers", trackers);
    }

    private static String contentType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        switch (extension) {
            case "png": case "gif": return "image/" + extension;
            case "html": return "text/html";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
