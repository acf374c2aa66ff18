/*
 * Predicate matching callbacks equal to the listener field; the field must be set first, or
 * invoking throws.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.ConnStatusCallback

class ConnStatusListenerMatcher : (ConnStatusCallback) -> Boolean {
    lateinit var listener: ConnStatusCallback

    fun isSameListener(it: ConnStatusCallback): Boolean {
        return it == listener
    }

    override fun invoke(p1: ConnStatusCallback): Boolean {
        return isSameListener(p1)
    }
}
