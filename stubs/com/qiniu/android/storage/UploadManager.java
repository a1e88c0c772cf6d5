// Stand-in for the Qiniu Android SDK (com.qiniu.android), written for this app: uploads a file with one HTTP
// POST (raw bytes, token in the query) to the storage endpoint named by system property "qiniu.upload"
// (default http://127.0.0.1:8931/qiniu/upload). Progress and completion are delivered on the main thread.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.utils.AsyncRun;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {

    public UploadManager() {
    }

    /**
     * Uploads on a worker thread. On success info.isOK() is true and response is the endpoint's
     * JSON ({"key":..., "hash":...}); otherwise info.isOK() is false and response is null.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] status = {-1};
                JSONObject response;
                try {
                    response = upload(file, key, token, options, status);
                } catch (IOException e) {
                    status[0] = -1;
                    response = null;
                }
                final ResponseInfo info = new ResponseInfo(status[0]);
                final JSONObject json = response;
                AsyncRun.run(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, json);
                    }
                });
            }
        }, "qiniu-upload");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Returns the parsed reply when the status is 200; status[0] gets the HTTP status, or -1 when
     * a 200 reply is not JSON.
     */
    private static JSONObject upload(File file, final String key, String token, UploadOptions options,
                                     int[] status) throws IOException {
        String endpoint = System.getProperty("qiniu.upload", "http://127.0.0.1:8931/qiniu/upload");
        String url = endpoint + "?token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
        if (key != null) {
            url += "&key=" + URLEncoder.encode(key, "UTF-8");
        }
        InputStream in = new FileInputStream(file);
        long total = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            long written = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    throw new IOException("upload cancelled");
                }
                out.write(buffer, 0, n);
                written += n;
                if (options != null && options.progressHandler != null) {
                    final UpProgressHandler progressHandler = options.progressHandler;
                    final double percent = (double) written / total;
                    AsyncRun.run(new Runnable() {
                        @Override
                        public void run() {
                            progressHandler.progress(key, percent);
                        }
                    });
                }
            }
            out.close();
            status[0] = conn.getResponseCode();
            if (status[0] != 200) {
                return null;
            }
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((n = body.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            body.close();
            try {
                return new JSONObject(bytes.toString("UTF-8"));
            } catch (JSONException e) {
                status[0] = -1;
                return null;
            }
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
