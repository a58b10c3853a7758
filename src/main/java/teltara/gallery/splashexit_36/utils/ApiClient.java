/*
 * Runs one GET and reports the status and body to a ResponseCallback. get builds the address and
 * picks the thread, request opens the connection and chooses the success or failure path, and read
 * drains the stream into text.
 */
package teltara.gallery.splashexit_36.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of the catalog.
 */
public class ApiClient {

    public interface ResponseCallback {
        void onSuccess(int code, String response);

        void onFailure(int code, String failureResponse);
    }

    /**
     * GETs baseUrl + path; an empty baseUrl means AppConfig.catalogBaseUrl. With async false the
     * request runs on the calling thread, with async true on a new thread. A 2xx reply goes to
     * onSuccess, any other reply to onFailure with its code and body, and an IOException to
     * onFailure with code -1 and the exception's message.
     */
    public static void get(String baseUrl, String path, boolean async, final ResponseCallback callback) {
        final String url = (baseUrl.isEmpty() ? AppConfig.catalogBaseUrl : baseUrl) + path;
        if (async) {
            // The callback then runs on this new thread, not the UI thread, so a caller that
            // touches views must switch threads itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    request(url, callback);
                }
            }).start();
        } else {
            // Blocks the caller until the reply is read; Android refuses network use on the main
            // thread.
            request(url, callback);
        }
    }

    private static void request(String url, ResponseCallback callback) {
        int code;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                code = connection.getResponseCode();
                // Error replies are read from the error stream, which may be null, giving an empty
                // body.
                InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : read(in);
            } finally {
                // The connection is disconnected even when reading the body fails.
                connection.disconnect();
            }
        } catch (IOException e) {
            // String.valueOf turns a null message into the text "null" rather than passing null.
            callback.onFailure(-1, String.valueOf(e.getMessage()));
            return;
        }
        // The callback runs after the connection is closed and outside the try, so an exception
        // from the callback is not reported as a failure.
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply names.
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so the stream is closed even if reading fails.
            in.close();
        }
    }
}
