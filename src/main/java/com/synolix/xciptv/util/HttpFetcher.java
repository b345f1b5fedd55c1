/*
 * Fetches a URL with a plain HttpURLConnection GET and returns the body as UTF-8 text, with
 * 15-second connect and read timeouts.
 */
package com.synolix.xciptv.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpFetcher {

    // GET; the body as text, or "" when the request fails, which callers' JSON parsing rejects.
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status outside 200–299 returns "" without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            input.close();
            // The body is decoded only once it is complete, so a multibyte UTF-8 character split
            // across two 4096-byte reads stays intact.
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (IOException | RuntimeException e) {
            Log.e("XCIPTV_TAG", "fetch failed: " + e);
            return "";
        } finally {
            // Runs on every path, including the early return for a failed status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
