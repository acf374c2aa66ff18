/*
 * Groups the cache's table schema and its in-memory entry type.
 */
package com.ximalaya.ting.httpclient.internal;

/**
 * The cache's stored form: the "request" table of Provider's database, and one cached response in
 * CacheManager's memory cache, counted by its body size.
 */
public abstract class CacheContract {
    public static class CacheEntry {
        /**
         * id is the integer row key, with url stored as text and body as a blob.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE request (id INTEGER PRIMARY KEY, url TEXT, body BLOB)";

        public final byte[] body;

        public CacheEntry(byte[] body) {
            this.body = body;
        }

        public int size() {
            // A null body counts as 0, so such an entry adds nothing to the measured size.
            return body == null ? 0 : body.length;
        }
    }
}
