package com.ximalaya.pubsubsdk

import callback.ConnStatusListener

/**
 * Predicate matching one listener; set listener before invoking, or lateinit access throws.
 */
class ConnStatusListenerMatcher : (ConnStatusListener) -> Boolean {
    lateinit var listener: ConnStatusListener

    fun isSameListener(it: ConnStatusListener): Boolean {
        // Compares with equals, so an equal listener also matches, not only the same instance.
        return it == listener
    }

    override fun invoke(p1: ConnStatusListener): Boolean {
        return isSameListener(p1)
    }
}
