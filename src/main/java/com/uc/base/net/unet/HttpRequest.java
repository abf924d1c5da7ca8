package com.uc.base.net.unet;

import android.os.Handler;

import com.uc.base.net.unet.impl.UnetContext;
import com.uc.base.net.unet.impl.UnetEngineManager;

import java.io.InputStream;

/**
 * One request on an engine. {@link Builder#build2()} puts it on the native engine once that is
 * initialized, else on the engine manager's pure-Java fallback engine; {@link #execute()} starts
 * it and the result arrives through the config's {@link ResponseCallback}.
 */
public abstract class HttpRequest {

    /**
     * Lets a caller hold a body read back: run {@link #cancel()} to let it proceed.
     */
    public interface Canceler {
        void cancel();
    }

    /**
     * Observer of a request's native life: told when the native request is released, and asked
     * before each body read whether it takes the read over (returns true).
     */
    public interface RequestListener {
        void onBuilt(HttpRequest request);

        boolean onRequestCheck(HttpRequest request, Canceler canceler);
    }

    protected RequestListener listener;

    private final RequestConfig config;
    private final HttpMetrics metrics = new HttpMetrics();
    private volatile boolean canceled;
    private volatile ExecMode mode;

    protected HttpRequest(RequestConfig config) {
        this.config = config;
    }

    public RequestConfig getConfig() {
        return config;
    }

    public ResponseCallback getCallback() {
        return config.getCallback();
    }

    public HttpMetrics metric() {
        return metrics;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public void setMode(ExecMode mode) {
        this.mode = mode;
    }

    /**
     * Posts to the config's handler when one is set; otherwise runs at once on this thread.
     */
    public void runOnCallbackThread(Runnable task) {
        Handler handler = config.getHandler();
        if (handler != null) {
            handler.post(task);
        } else {
            task.run();
        }
    }

    /**
     * Runs an engine event for this request where its callbacks run.
     */
    public void postTask(Runnable task) {
        runOnCallbackThread(task);
    }

    public abstract HttpResponse response();

    /**
     * Starts the request and returns at once.
     */
    public abstract HttpRequest execute();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + "{"
                + mode + " " + config.toLogString(false) + "}";
    }

    public static class Builder {
        String url;
        String method = "GET";
        final HttpHeaders headers = new HttpHeaders();
        boolean noCache;
        boolean followRedirect;
        int connectTimeout;
        boolean cookieEnabled = true;
        boolean loadFlagOne;
        boolean loadFlagTwo;
        boolean loadFlagThree;
        boolean loadFlagFour;
        boolean loadFlagFive;
        String logTag;
        InputStream bodyStream;
        long contentLength = -1;
        byte[] bodyBytes;
        Handler handler;
        ResponseCallback callback;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getUrlString() {
            return url;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value, false);
            return this;
        }

        public Builder setNoCache(boolean noCache) {
            this.noCache = noCache;
            return this;
        }

        /**
         * With true the engine follows redirects itself; with false the callback's onRedirect
         * decides first.
         */
        public Builder setFollowRedirect(boolean followRedirect) {
            this.followRedirect = followRedirect;
            return this;
        }

        /**
         * Milliseconds; 0 or less keeps the engine's default.
         */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setCookieEnabled(boolean cookieEnabled) {
            this.cookieEnabled = cookieEnabled;
            return this;
        }

        public Builder setLoadFlagOne(boolean flag) {
            this.loadFlagOne = flag;
            return this;
        }

        public Builder setLoadFlagTwo(boolean flag) {
            this.loadFlagTwo = flag;
            return this;
        }

        public Builder setLoadFlagThree(boolean flag) {
            this.loadFlagThree = flag;
            return this;
        }

        public Builder setLoadFlagFour(boolean flag) {
            this.loadFlagFour = flag;
            return this;
        }

        public Builder setLoadFlagFive(boolean flag) {
            this.loadFlagFive = flag;
            return this;
        }

        public Builder setLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder setBodyStream(InputStream stream, long length) {
            this.bodyStream = stream;
            this.contentLength = length;
            return this;
        }

        /**
         * A stream of unknown length.
         */
        public Builder setBody(InputStream stream) {
            return setBodyStream(stream, -1);
        }

        public Builder setBodyBytes(byte[] bytes) {
            this.bodyBytes = bytes;
            this.contentLength = bytes == null ? -1 : bytes.length;
            return this;
        }

        /**
         * Callbacks are posted to this handler.
         */
        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder callback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build2() {
            RequestConfig config = new RequestConfig(this);
            UnetEngineManager manager = UnetEngineManager.getInstance();
            UnetContext engine = manager.getEngine();
            RequestFactory factory = engine != null ? engine : manager.getFallbackConfig();
            return factory.createRequest(config);
        }
    }
}
