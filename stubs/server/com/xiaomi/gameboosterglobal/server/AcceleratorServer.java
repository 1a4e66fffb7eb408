package com.xiaomi.gameboosterglobal.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gameboosterglobal.common.http.PayloadCrypto;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's accelerator server (https://api.accelerator.example), which can't be had.
 * It listens on localhost only and serves the game library, the icons per package and the banner
 * card of stubs/server/accelerator-data.json, in the server's Result{data, head} envelope with
 * data encoded by the app's PayloadCrypto. A request whose sign doesn't match gets status 1.
 */
public final class AcceleratorServer {
    private static final String DATA_FILE = "stubs/server/accelerator-data.json";
    private static final Gson GSON = new Gson();
    private static final PayloadCrypto CRYPTO = PayloadCrypto.Companion.getInstance();

    private interface Answer {
        JsonElement answer(Map<String, String> query, String body);
    }

    /** Starts the server on the port (0: any free one) and returns the port. */
    public static int start(int port) throws IOException {
        JsonObject data = new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/accelerator/library/incr_data", exchange -> serve(exchange,
                (query, body) -> libraryChanges(data.getAsJsonArray("library"), query)));
        server.createContext("/game/accelerator/library/icons", exchange -> serve(exchange,
                (query, body) -> icons(data.getAsJsonObject("icons"), body)));
        server.createContext("/game/accelerator/boostercard/list", exchange -> serve(exchange,
                (query, body) -> data.get("card")));
        server.start();
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + port);
    }

    /**
     * The library's changes after the asked dataVersion ("<version>:<n>"; only the version counts),
     * the latest one per package, in version order, on pages of pageSize counted from 1.
     */
    private static JsonObject libraryChanges(JsonArray library, Map<String, String> query) {
        String asked = query.get("dataVersion");
        long since = asked == null ? 0 : Long.parseLong(asked.split(":")[0]);
        List<JsonObject> entries = new ArrayList<>();
        long newest = since;
        for (JsonElement element : library) {
            JsonObject entry = element.getAsJsonObject();
            long version = entry.get("version").getAsLong();
            if (version > since) {
                entries.add(entry);
                newest = Math.max(newest, version);
            }
        }
        entries.sort(Comparator.comparingLong(entry -> entry.get("version").getAsLong()));
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject entry : entries) {
            latest.remove(entry.get("pkgName").getAsString());
            latest.put(entry.get("pkgName").getAsString(), entry);
        }
        List<JsonObject> changes = new ArrayList<>(latest.values());
        int pageNum = Integer.parseInt(query.get("pageNum"));
        int pageSize = Integer.parseInt(query.get("pageSize"));
        int from = Math.min((pageNum - 1) * pageSize, changes.size());
        int to = Math.min(from + pageSize, changes.size());
        JsonArray list = new JsonArray();
        for (JsonObject entry : changes.subList(from, to)) {
            JsonObject game = entry.deepCopy();
            game.remove("version");
            list.add(game);
        }
        JsonObject page = new JsonObject();
        page.addProperty("lastPage", to >= changes.size());
        page.addProperty("dataVersion", newest + ":0");
        page.addProperty("count", changes.size());
        page.add("list", list);
        return page;
    }

    /** The icons of the packages asked for in the body's "ids" that the data file has. */
    private static JsonObject icons(JsonObject icons, String body) {
        JsonArray list = new JsonArray();
        for (JsonElement id : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("ids")) {
            JsonObject icon = icons.getAsJsonObject(id.getAsString());
            if (icon != null) {
                JsonObject info = icon.deepCopy();
                info.addProperty("pkgName", id.getAsString());
                list.add(info);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", list.size());
        answer.add("list", list);
        return answer;
    }

    private static void serve(HttpExchange exchange, Answer answer) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String sign = query.remove("sign");
        long time = System.currentTimeMillis();
        JsonObject head = new JsonObject();
        head.addProperty("code", 200);
        head.addProperty("time", time);
        JsonObject result = new JsonObject();
        if (CRYPTO.sign(query).equals(sign)) {
            head.addProperty("status", 0);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            result.addProperty("data", CRYPTO.encrypt(time, GSON.toJson(answer.answer(query, body))));
        } else {
            head.addProperty("status", 1);
            head.addProperty("msg", "sign mismatch");
        }
        result.add("head", head);
        byte[] bytes = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
