// Stand-in for the maker's SDK: a raw request to the dashboard server (a path relative to the
// dashboard URL) whose answer body goes to a Handler.
package es.zaltaren.sdk.communication;

import java.io.InputStream;

import es.zaltaren.sdk.utils.Handler;

public class HttpRequest {

    private final String method;
    private final String url;
    private final Handler<InputStream> callback;

    private HttpRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        callback = builder.callback;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Relative to the dashboard URL, e.g. "api/v1/realtime/building/42".
     */
    public String getUrl() {
        return url;
    }

    public Handler<InputStream> getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "HttpRequest{" + method + " " + url + "}";
    }

    public static class Builder {
        private String method = "GET";
        private String url;
        private Handler<InputStream> callback;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder callback(Handler<InputStream> callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
