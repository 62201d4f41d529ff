/*
 * Serves a subset of the Drive v3 REST API from an in-memory map of file metadata, which is
 * written to JSON and content files on disk and reloaded by the constructor; every request goes
 * through handle, which dispatches to upload, list, get or delete.
 */
package com.beldator.sa.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The Google Drive v3 REST subset that the Drive Java client sends for the app's Drive code
 * (root URL = the server's base URL): files.create with metadata only, with media (uploadType
 * multipart or resumable), files.list with the q filters the app uses ({@code name = '...'},
 * {@code '<id>' in parents}, {@code trashed = ...}, {@code mimeType = / != '...'}, joined by
 * "and"), files.get (metadata, {@code fields}), files.get alt=media, files.delete. Metadata and
 * content are stored on disk under {@code <dataDir>/drive/} ({@code <id>.json}, {@code <id>.bin}).
 * The parent id {@code root} stands for the user's root folder.
 */
public final class DriveServer {

    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";

    private final Path dir;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();

    private static final class Session {
        JsonObject metadata;
        String contentType;
        String fields;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    DriveServer(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir);
        try (Stream<Path> s = Files.list(dir)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (p.getFileName().toString().endsWith(".json")) {
                    JsonObject meta = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                    files.put(meta.get("id").getAsString(), meta);
                }
            }
        }
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        String fields = query.get("fields");
        if (path.startsWith(UPLOAD)) {
            if ("resumable".equals(query.get("uploadType"))) {
                resumable(ex, method, query, fields);
            } else if ("multipart".equals(query.get("uploadType")) && "POST".equals(method)) {
                multipart(ex, fields);
            } else if ("media".equals(query.get("uploadType")) && "POST".equals(method)) {
                JsonObject created = create(new JsonObject(), ex.getRequestHeaders().getFirst("Content-Type"), StubServer.body(ex));
                StubServer.sendJson(ex, 200, select(created, fields).toString());
            } else {
                error(ex, 400, "badRequest", "Unsupported upload");
            }
            return;
        }
        String rest = path.substring(FILES.length());
        if (rest.isEmpty() || rest.equals("/")) {
            if ("POST".equals(method)) {
                byte[] body = StubServer.body(ex);
                JsonObject meta = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                StubServer.sendJson(ex, 200, select(create(meta, null, null), fields).toString());
            } else if ("GET".equals(method)) {
                list(ex, query.get("q"), fields);
            } else {
                error(ex, 405, "methodNotAllowed", method);
            }
            return;
        }
        String id = URLDecoder.decode(rest.substring(1), StandardCharsets.UTF_8);
        JsonObject meta;
        synchronized (this) {
            meta = files.get(id);
        }
        if (meta == null) {
            error(ex, 404, "notFound", "File not found: " + id + ".");
            return;
        }
        switch (method) {
            case "GET":
                if ("media".equals(query.get("alt"))) {
                    Path content = dir.resolve(id + ".bin");
                    byte[] bytes = Files.exists(content) ? Files.readAllBytes(content) : new byte[0];
                    StubServer.send(ex, 200, meta.has("mimeType") ? meta.get("mimeType").getAsString() : "application/octet-stream", bytes);
                } else {
                    // With no fields parameter this stub returns every stored property, while
                    // Drive v3 returns only its default set of kind, id, name and mimeType.
                    StubServer.sendJson(ex, 200, select(meta, fields).toString());
                }
                break;
            case "DELETE":
                delete(id);
                StubServer.send(ex, 204, null, new byte[0]);
                break;
            // Any other method, including PATCH for files.update, gets 405 here, whereas Drive
            // accepts files.update on this path.
            default:
                error(ex, 405, "methodNotAllowed", method);
        }
    }

    private void resumable(HttpExchange ex, String method, Map<String, String> query, String fields) throws IOException {
        String uploadId = query.get("upload_id");
        if ("POST".equals(method) && uploadId == null) {
            byte[] body = StubServer.body(ex);
            Session s = new Session();
            s.metadata = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            s.contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            s.fields = fields;
            String sid = UUID.randomUUID().toString();
            synchronized (this) {
                sessions.put(sid, s);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            ex.getResponseHeaders().set("Location", "http://" + host + UPLOAD + "?uploadType=resumable&upload_id=" + sid);
            StubServer.send(ex, 200, null, new byte[0]);
            return;
        }
        Session s;
        synchronized (this) {
            s = uploadId == null ? null : sessions.get(uploadId);
        }
        if (s == null || !"PUT".equals(method)) {
            error(ex, 404, "notFound", "No upload session");
            return;
        }
        byte[] chunk = StubServer.body(ex);
        // Each chunk is appended in arrival order and the start offset in Content-Range is
        // ignored, so a resent chunk is appended again, whereas Drive places bytes by the range's
        // offsets.
        s.data.write(chunk);
        // Content-Range: bytes a-b/total | bytes a-b/* | bytes */total
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null && !range.endsWith("/*")) {
            total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
        } else if (range == null) {
            total = s.data.size();
        }
        if (total >= 0 && s.data.size() >= total) {
            synchronized (this) {
                sessions.remove(uploadId);
            }
            JsonObject created = create(s.metadata, s.contentType, s.data.toByteArray());
            StubServer.sendJson(ex, 200, select(created, s.fields).toString());
        } else {
            if (s.data.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (s.data.size() - 1));
            }
            StubServer.send(ex, 308, null, new byte[0]);
        }
    }

    private void multipart(HttpExchange ex, String fields) throws IOException {
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        List<Multipart.Part> parts = boundary == null ? List.of() : Multipart.parse(StubServer.body(ex), boundary);
        if (parts.size() != 2) {
            error(ex, 400, "badRequest", "multipart/related with metadata and media expected");
            return;
        }
        JsonObject meta = JsonParser.parseString(parts.get(0).text()).getAsJsonObject();
        JsonObject created = create(meta, parts.get(1).header("content-type"), parts.get(1).data);
        StubServer.sendJson(ex, 200, select(created, fields).toString());
    }

    private synchronized JsonObject create(JsonObject requested, String contentType, byte[] content) throws IOException {
        JsonObject meta = requested.deepCopy();
        String id = UUID.randomUUID().toString().replace("-", "");
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        if (!meta.has("name")) {
            meta.addProperty("name", "Untitled");
        }
        if (!meta.has("mimeType")) {
            meta.addProperty("mimeType", contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType);
        }
        if (!meta.has("parents") || meta.getAsJsonArray("parents").size() == 0) {
            JsonArray parents = new JsonArray();
            // The alias root is stored literally in parents, whereas Drive stores the actual id of
            // the user's root folder there.
            parents.add("root");
            meta.add("parents", parents);
        }
        meta.addProperty("trashed", false);
        String now = Instant.now().toString();
        meta.addProperty("createdTime", now);
        meta.addProperty("modifiedTime", now);
        if (content != null) {
            Files.write(dir.resolve(id + ".bin"), content);
            meta.addProperty("size", String.valueOf(content.length));
        }
        Files.writeString(dir.resolve(id + ".json"), meta.toString());
        files.put(id, meta);
        return meta;
    }

    private synchronized void delete(String id) throws IOException {
        files.remove(id);
        Files.deleteIfExists(dir.resolve(id + ".json"));
        Files.deleteIfExists(dir.resolve(id + ".bin"));
        for (String child : new ArrayList<>(files.keySet())) {
            JsonObject c = files.get(child);
            if (c != null && c.getAsJsonArray("parents").contains(new com.google.gson.JsonPrimitive(id))) {
                delete(child);
            }
        }
    }

    private void list(HttpExchange ex, String q, String fields) throws IOException {
        List<String[]> clauses;
        try {
            clauses = parseQuery(q);
        } catch (IllegalArgumentException e) {
            error(ex, 400, "invalid", "Invalid Value: " + e.getMessage());
            return;
        }
        JsonArray out = new JsonArray();
        synchronized (this) {
            for (JsonObject f : files.values()) {
                if (matches(f, clauses)) {
                    // Without a files(...) part in fields, each listed file carries all of its
                    // properties, while Drive lists only kind, id, name and mimeType per file by
                    // default. There is also no paging: pageSize and pageToken are ignored and
                    // nextPageToken never appears.
                    out.add(select(f, inner(fields)));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "drive#fileList");
        answer.add("files", out);
        StubServer.sendJson(ex, 200, answer.toString());
    }

    /** Clauses {field, op, value}: name =, mimeType = / !=, trashed =, and 'value' in parents. */
    static List<String[]> parseQuery(String q) {
        List<String[]> clauses = new ArrayList<>();
        if (q == null || q.isBlank()) {
            return clauses;
        }
        int[] pos = {0};
        while (true) {
            skipSpaces(q, pos);
            if (pos[0] < q.length() && q.charAt(pos[0]) == '\'') {
                String value = quoted(q, pos);
                expectWord(q, pos, "in");
                expectWord(q, pos, "parents");
                clauses.add(new String[]{"parents", "in", value});
            } else {
                String field = word(q, pos);
                skipSpaces(q, pos);
                String op = q.startsWith("!=", pos[0]) ? "!=" : q.startsWith("=", pos[0]) ? "=" : null;
                // Only and-joined clauses on these three fields, plus 'x' in parents, are parsed.
                // Operators such as or, not and contains, parentheses and other fields, all of
                // which Drive accepts, give a 400 here.
                if (op == null || !(field.equals("name") || field.equals("mimeType") || field.equals("trashed"))) {
                    throw new IllegalArgumentException(q);
                }
                pos[0] += op.length();
                skipSpaces(q, pos);
                String value = q.charAt(pos[0]) == '\'' ? quoted(q, pos) : word(q, pos);
                clauses.add(new String[]{field, op, value});
            }
            skipSpaces(q, pos);
            if (pos[0] >= q.length()) {
                return clauses;
            }
            expectWord(q, pos, "and");
        }
    }

    private static boolean matches(JsonObject f, List<String[]> clauses) {
        for (String[] c : clauses) {
            boolean ok;
            if (c[0].equals("parents")) {
                ok = f.getAsJsonArray("parents").contains(new com.google.gson.JsonPrimitive(c[2]));
            } else {
                JsonElement v = f.get(c[0]);
                String actual = v == null || v.isJsonNull() ? "" : v.getAsString();
                ok = actual.equals(c[2]) == c[1].equals("=");
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static void skipSpaces(String q, int[] pos) {
        while (pos[0] < q.length() && Character.isWhitespace(q.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String word(String q, int[] pos) {
        skipSpaces(q, pos);
        int start = pos[0];
        while (pos[0] < q.length() && Character.isLetterOrDigit(q.charAt(pos[0]))) {
            pos[0]++;
        }
        if (start == pos[0]) {
            throw new IllegalArgumentException(q);
        }
        return q.substring(start, pos[0]);
    }

    private static void expectWord(String q, int[] pos, String w) {
        if (!word(q, pos).equals(w)) {
            throw new IllegalArgumentException(q);
        }
    }

    /** A '...' string with \' and \\ escapes. */
    private static String quoted(String q, int[] pos) {
        StringBuilder sb = new StringBuilder();
        int i = pos[0] + 1;
        while (i < q.length() && q.charAt(i) != '\'') {
            char c = q.charAt(i);
            if (c == '\\' && i + 1 < q.length()) {
                c = q.charAt(++i);
            }
            sb.append(c);
            i++;
        }
        if (i >= q.length()) {
            throw new IllegalArgumentException(q);
        }
        pos[0] = i + 1;
        return sb.toString();
    }

    /** "files(id, name)" -> "id, name"; other field lists unchanged. */
    private static String inner(String fields) {
        if (fields == null) {
            return null;
        }
        int open = fields.indexOf("files(");
        int close = fields.lastIndexOf(')');
        return open >= 0 && close > open ? fields.substring(open + 6, close) : null;
    }

    /** The metadata limited to the top-level names in {@code fields} (all when null or "*"). */
    private static JsonObject select(JsonObject meta, String fields) {
        if (fields == null || fields.isBlank() || fields.trim().equals("*")) {
            return meta.deepCopy();
        }
        JsonObject out = new JsonObject();
        for (String f : fields.split(",")) {
            String name = f.trim();
            if (meta.has(name)) {
                out.add(name, meta.get(name).deepCopy());
            }
        }
        return out;
    }

    private static void error(HttpExchange ex, int code, String reason, String message) throws IOException {
        JsonObject err = new JsonObject();
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("domain", "global");
        e.addProperty("reason", reason);
        e.addProperty("message", message);
        errors.add(e);
        inner.add("errors", errors);
        err.add("error", inner);
        StubServer.sendJson(ex, code, err.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    /** Metadata of every stored file, for tests. */
    public synchronized List<JsonObject> files() {
        List<JsonObject> out = new ArrayList<>();
        files.values().forEach(f -> out.add(f.deepCopy()));
        return out;
    }

    /** The stored content of a file, or null. */
    public byte[] content(String id) throws IOException {
        Path p = dir.resolve(id + ".bin");
        return Files.exists(p) ? Files.readAllBytes(p) : null;
    }
}
