/*
 * Collects header name and value pairs through a builder; a repeated name keeps its last value,
 * and getHeaders returns the builder's own map, so later addHeader calls on that builder also show
 * up there.
 */
package es.zaltaren.maps.internal;

import java.util.HashMap;
import java.util.Map;

public final class HeaderMap {

    public final HeaderMapBuilder builder;

    public HeaderMap(HeaderMapBuilder builder) {
        this.builder = builder;
    }

    public Map<String, String> getHeaders() {
        return builder.headers;
    }

    public static class HeaderMapBuilder {
        public final Map<String, String> headers = new HashMap<>();

        public HeaderMapBuilder addHeader(String header, String value) {
            headers.put(header, value);
            return this;
        }

        public HeaderMap build() {
            return new HeaderMap(this);
        }
    }
}
