// Stand-in for the NoHttp library (com.yolanda.nohttp), written for this app: runs requests on worker threads
// and delivers onStart, onSucceed (2xx) or onFailed, then onFinish on the main thread. A cancelled request
// delivers nothing more but its onFinish.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NoHttp-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                if (request.isCanceled()) {
                    finish(what, listener);
                    return;
                }
                long start = System.currentTimeMillis();
                String[] body = new String[1];
                int code = 0;
                Exception error = null;
                try {
                    code = request.execute(body);
                    if (code < 200 || code > 299) {
                        error = new IOException("HTTP " + code + " from " + request.url());
                    }
                } catch (IOException e) {
                    error = e;
                }
                final long millis = System.currentTimeMillis() - start;
                final int responseCode = code;
                final Exception exception = error;
                if (exception == null) {
                    final Response<T> response = new Response<T>(request.parseResponse(body[0]), responseCode);
                    deliver(request, new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceed(what, response);
                        }
                    });
                } else {
                    deliver(request, new Runnable() {
                        @Override
                        public void run() {
                            // The tag argument is always null in this stub, because its requests
                            // carry no tag; NoHttp passes the tag set on the request.
                            listener.onFailed(what, request.url(), null, exception, responseCode, millis);
                        }
                    });
                }
                finish(what, listener);
            }
        });
    }

    private void finish(final int what, final OnResponseListener<?> listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what);
            }
        });
    }

    private void deliver(final Request<?> request, final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        });
    }
}
