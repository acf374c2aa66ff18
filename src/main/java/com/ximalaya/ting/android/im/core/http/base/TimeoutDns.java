/*
 * Resolves host names for OkHttp within a time limit. Each lookup runs the platform resolver on a
 * new thread, and the caller waits at most timeoutMillis for the result. Timeout, interruption and
 * resolver errors all surface as UnknownHostException, with the original exception attached as its
 * cause.
 */
package com.ximalaya.ting.android.im.core.http.base;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class TimeoutDns implements Dns {
    public long timeoutMillis;
    public TimeoutDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        if (TextUtils.isEmpty(hostname))
            throw new UnknownHostException("hostname == null");
        try {
            FutureTask<List<InetAddress>> theTask = new FutureTask<>(new Callable<List<InetAddress>>() {
                @Override
                public List<InetAddress> call() throws UnknownHostException {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                }
            });
            // A separate thread is used because InetAddress.getAllByName blocks with no timeout of
            // its own; on timeout that thread is left to finish and its result is discarded.
            Thread lookupThread = new Thread(theTask, "dns_lookup_thread");
            lookupThread.start();
            return theTask.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
