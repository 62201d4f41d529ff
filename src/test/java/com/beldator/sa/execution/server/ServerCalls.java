/*
 * Test helper that posts JSON over HttpURLConnection and returns the body as UTF-8 text. The typed
 * post serializes the request with a plain Gson and parses the answer with READ. The string post
 * accepts hand-written JSON, and get fetches a URL. Any status other than 200 becomes an
 * IOException naming the code and URL.
 */
package com.beldator.sa.execution.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts a request the way JSONService.executeRequest does (Gson JSON) and reads the answer. */
final class ServerCalls {

    /** JSONService's reading Gson. */
    static final Gson READ = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().disableHtmlEscaping().create();

    /**
     * Not instantiable; every member is static.
     */
    private ServerCalls() {
    }

    static <T> T post(String url, Object request, Class<T> answerType) throws IOException {
        // Requests are written with a default Gson, which omits null fields and HTML-escapes; READ
        // is used only to parse the answer.
        return READ.fromJson(post(url, new GsonBuilder().create().toJson(request)), answerType);
    }

    static String post(String url, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws IOException {
        // Even 201 or 204 count as failures here, since only 200 is accepted.
        if (c.getResponseCode() != 200) {
            throw new IOException(c.getResponseCode() + " from " + c.getURL());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
