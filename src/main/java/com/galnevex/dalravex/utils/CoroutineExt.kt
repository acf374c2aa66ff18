/*
 * Creates a deferred, hands it to block to complete from a callback, then suspends until it is
 * completed.
 */
package com.galnevex.dalravex.utils

import kotlinx.coroutines.CompletableDeferred

suspend inline fun awaitCallbackWithTimeout(
    crossinline block: (CompletableDeferred<Any?>) -> Unit
): Any? {
    val deferred = CompletableDeferred<Any?>()
    block(deferred)
    return deferred.await()
}
