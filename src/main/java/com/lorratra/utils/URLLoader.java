/*
 * Fetches a URL with a blocking HTTP GET and returns the whole body as bytes. A non-200 answer or
 * any exception logs an error with the URL and gives null, so callers test for null rather than
 * catch.
 */
package com.lorratra.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLLoader {

    /**
     * A GET that blocks until the body is read: its bytes on 200, null on any other code or
     * failure.
     */
    public static byte[] load(String url, AdLog log) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request; any code but 200, other 2xx codes included,
            // returns null.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                log.e("[load] responseCode: " + responseCode + ", url: " + url);
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // Copies in 4096-byte chunks until read returns -1; the try-with-resources closes
                // the stream even when a read throws.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toByteArray();
        }
        catch (Exception e) {
            log.e("[load] " + e + ", url: " + url);
            return null;
        }
        finally {
            // Runs on every exit, the early null and the caught exception included, whenever a
            // connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
