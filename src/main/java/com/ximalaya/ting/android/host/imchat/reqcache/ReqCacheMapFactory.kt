/*
 * Each invocation returns a new concurrent map with initial capacity 50, usable as a factory
 * function.
 */
package com.ximalaya.ting.android.host.imchat.reqcache

import java.util.concurrent.ConcurrentHashMap

internal object ReqCacheMapFactory : () -> ConcurrentHashMap<Any, Any> {
    override fun invoke(): ConcurrentHashMap<Any, Any> {
        return ConcurrentHashMap(50)
    }
}
