/*
 * Counts up from the clock reading taken at first use, adding one per call.
 */
package util

import java.util.concurrent.atomic.AtomicLong

/** Request ids, unique in the process and never 0 (0 marks a push). */
object RequestIdGenerator {
    private val last = AtomicLong(System.currentTimeMillis())

    @JvmStatic
    fun nextId(): Long = last.incrementAndGet()
}
