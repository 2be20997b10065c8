/*
 * Builds URLs by plain concatenation and fetches a URL's body with a blocking GET that has 10 s
 * connect and read timeouts.
 */
package com.xxx.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
    static final int TIMEOUT_MS = 10000;

    public static String buildUrl(String scheme, String host, int port, String path) {
        return scheme + "://" + host + ":" + port + path;
    }

    /**
     * The body of a GET as UTF-8 text. An HTTP error status throws IOException.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // A status of 400 or above throws before any reading, so callers never receive an
            // error page as a body.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on every exit, including when the exception is thrown.
            connection.disconnect();
        }
    }
}
