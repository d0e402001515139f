/*
 * Gives shared instances of requestor classes and sends form POSTs: post starts a thread that
 * calls send, which encodes the fields, opens the connection and reads the body. The answer or the
 * IOException is then posted to the main looper for the callback. readText is public, so assets
 * and other streams are read the same way.
 */
package kh.hyper.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP for the framework's requestors: of(type) gives one instance of a requestor class, post sends a
 * form on a background thread and answers on the main thread.
 */
public class HClient {

    /**
     * Its methods run on the main thread.
     */
    public interface Callback {
        void onResponse(String body);

        void onError(Exception e);
    }

    private static final Map<Class<?>, Object> clients = new HashMap<Class<?>, Object>();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One cached instance per class, made with its public no-argument constructor on first
     * request; if it can't be created, the call ends in IllegalStateException.
     */
    public static synchronized <T> T of(Class<T> type) {
        Object client = clients.get(type);
        if (client == null) {
            try {
                client = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create client " + type.getName(), e);
            }
            clients.put(type, client);
        }
        return type.cast(client);
    }

    /**
     * POSTs the fields (null values left out) as a form; the body of a 2xx answer goes to onResponse,
     * anything else to onError.
     */
    public static void post(final String url, final Map<String, String> fields, final Callback callback) {
        // A new thread for each call, so post returns at once and calls never wait for each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = send(url, fields);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String send(String url, Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        // Null values are skipped, and keys and values are URL-encoded: {a="x y", b=null} gives
        // "a=x+y".
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each wait up to ten seconds before an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Only 2xx passes: 204 gives 2 and its body is read, while 302 gives 3 and fails.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return readText(connection.getInputStream());
        } finally {
            // disconnect runs after the body is read and after the error path alike.
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the end of the stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
