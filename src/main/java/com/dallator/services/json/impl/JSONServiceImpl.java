/*
 * Sends a text body by HTTP POST and returns the answer as a string. post sends JSON to a path
 * joined to the configured server's base URL, while the XML call sends to a full URL as given.
 * Both go through send, which opens, writes, reads and disconnects one connection per call.
 */
package com.dallator.services.json.impl;

import com.dallator.services.json.JSONService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts over plain HttpURLConnection. The m3s server's base URL is the system property "m3s.url"
 * (default http://localhost:8080). Both calls return the body of a 2xx answer, otherwise null.
 */
public class JSONServiceImpl implements JSONService {

    @Override
    public String post(final String JSON, final String url) {
        return send(System.getProperty("m3s.url", "http://localhost:8080") + url, JSON, "application/json; charset=UTF-8");
    }

    @Override
    public String postFirstAmerican(final String xmlRequest, String url) {
        return send(url, xmlRequest, "text/xml; charset=UTF-8");
    }

    private static String send(String url, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A connect slower than 15 s, or a read stalled for 30 s, throws an IOException and so
            // ends in null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps only 200 to 299: 204 / 100 is 2, but 302 gives 3 and returns
            // null before any body is read.
            if (connection.getResponseCode() / 100 != 2) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
                // The bytes are gathered first and decoded once, so a UTF-8 character split across
                // two 4096-byte reads still decodes whole.
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every exit, including the early null returns.
            if (connection != null) connection.disconnect();
        }
    }
}
