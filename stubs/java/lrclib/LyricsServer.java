// Stand-in for the LRCLIB lyrics service (GET /api/search), not its code: a small HTTP server on 127.0.0.1
// that answers from a folder of .lrc files, each with [ar:], [ti:] and [length:mm:ss] tags and timed lines.
package lrclib;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class LyricsServer {
    private static final Pattern TAG = Pattern.compile("^\\[([a-z]+):(.*)]\\s*$");
    private static final Pattern TIMED = Pattern.compile("^\\[\\d+:\\d");

    private LyricsServer() {}

    /** java lrclib.LyricsServer FOLDER PORT */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("lyrics service on http://127.0.0.1:" + server.getAddress().getPort() + " from " + args[0]);
    }

    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/search", exchange -> search(folder, exchange));
        server.start();
        return server;
    }

    private static void search(Path folder, HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        JsonArray records = new JsonArray();
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".lrc")).sorted().toList()) {
                JsonObject record = record(file, Files.readAllLines(file, StandardCharsets.UTF_8));
                if (matches(record, "trackName", query.get("track_name")) && matches(record, "artistName", query.get("artist_name"))) {
                    records.add(record);
                }
            }
        }
        byte[] body = records.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(JsonObject record, String field, String wanted) {
        // Names must match whole after trimming and lowercasing here, whereas LRCLIB's search also
        // finds records from part of a title.
        return wanted == null || record.get(field).getAsString().toLowerCase(Locale.ROOT).equals(wanted.trim().toLowerCase(Locale.ROOT));
    }

    /** A record as the service gives it: the tags, the timed lines as syncedLyrics, their text as plainLyrics. */
    private static JsonObject record(Path file, List<String> lines) {
        Map<String, String> tags = new HashMap<>();
        StringBuilder synced = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (String line : lines) {
            Matcher tag = TAG.matcher(line);
            if (tag.matches()) {
                tags.put(tag.group(1), tag.group(2).trim());
            } else if (TIMED.matcher(line).find()) {
                synced.append(line).append('\n');
                plain.append(line.replaceAll("\\[\\d+:[\\d.]+]", "").trim()).append('\n');
            } else if (!line.isBlank()) {
                plain.append(line.trim()).append('\n');
            }
        }
        String[] length = tags.getOrDefault("length", "0:00").split(":");
        JsonObject record = new JsonObject();
        // The id is a hash of the file name, not a record number of the service.
        record.addProperty("id", Math.abs(file.getFileName().toString().hashCode()));
        record.addProperty("trackName", tags.getOrDefault("ti", ""));
        record.addProperty("artistName", tags.getOrDefault("ar", ""));
        record.addProperty("albumName", tags.getOrDefault("al", ""));
        record.addProperty("duration", Integer.parseInt(length[0].trim()) * 60 + Double.parseDouble(length[1].trim()));
        record.addProperty("instrumental", plain.toString().isBlank());
        record.addProperty("plainLyrics", plain.isEmpty() ? null : plain.toString());
        record.addProperty("syncedLyrics", synced.isEmpty() ? null : synced.toString());
        return record;
    }
}
