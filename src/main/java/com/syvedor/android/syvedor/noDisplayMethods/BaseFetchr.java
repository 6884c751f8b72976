/*
 * Fetches a URL with a blocking HTTP GET. getUrlBytes opens the connection, rejects any status
 * other than 200, and copies the body into memory in 1024-byte chunks. It disconnects in a finally
 * block, so the connection is released on success and on any exception. getUrlString decodes the
 * same bytes as UTF-8 text.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Простой HTTP GET: байты или текст по адресу. */
public class BaseFetchr {

    public static byte[] getUrlBytes(String urlSpec) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlSpec).openConnection();
        try {
            // A non-200 reply, for example 404, becomes an IOException with the server's message
            // and the URL, and no body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseMessage() + ": with " + urlSpec);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            // The loop ends when read returns -1 at end of stream.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static String getUrlString(String urlSpec) throws IOException {
        return new String(getUrlBytes(urlSpec), "UTF-8");
    }
}
