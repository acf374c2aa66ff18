/*
 * Holds what the disk cache works with: a content resolver, a size limit and the path of the
 * database file named "http_client_cache". It also holds a single read-write lock whose read and
 * write views are kept as fields, so readers can run together while a writer excludes everyone.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CacheStorage {
    public ContentResolver resolver;
    public int limit;
    public File dbFile;
    public ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    public ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    public CacheStorage(Context context, int limit) {
        this.resolver = context.getContentResolver();
        this.dbFile = context.getDatabasePath("http_client_cache");
        this.limit = limit;
    }
}
