/*
 * Calls the block directly on the receiving scope and returns its result.
 */
package com.ximalaya.pubsubsdk

import kotlinx.coroutines.CoroutineScope

suspend fun <R> CoroutineScope.runOnMainContext(block: suspend CoroutineScope.() -> R) = block()
