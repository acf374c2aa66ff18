/*
 * Guards an ArrayDeque with one ReentrantLock and two conditions. Producers wait on notFull while
 * the deque holds capacity items, and consumers wait on notEmpty while it is empty. Shutdown wakes
 * every waiter and makes each wait end in an exception. The fair flag goes to the lock, which then
 * grants it to the longest-waiting thread first.
 */
package queue

import java.util.ArrayDeque
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The writer's send queue: bounded, blocking, and shut down with the socket. After [shutdown], [put] and
 * [take] throw InterruptedException (a waiting [take] wakes up) while what is queued can still be drained
 * with [remove]; [reset] opens it again for the next socket.
 */
class MessageQueue(private val capacity: Int, fair: Boolean) {
    private val lock = ReentrantLock(fair)
    private val notEmpty = lock.newCondition()
    private val notFull = lock.newCondition()
    private val items = ArrayDeque<Any>()

    @Volatile
    private var shutdown = false

    fun isShutdown(): Boolean = shutdown

    fun shutdown() = lock.withLock {
        shutdown = true
        notEmpty.signalAll()
        notFull.signalAll()
    }

    fun reset() = lock.withLock { shutdown = false }

    @Throws(InterruptedException::class)
    fun put(item: Any) = insert(item, false)

    /** Queues [item] ahead of everything queued (a record marked urgent). */
    @Throws(InterruptedException::class)
    fun putFirst(item: Any) = insert(item, true)

    private fun insert(item: Any, first: Boolean) = lock.withLock {
        // Uses a loop rather than an if because wakeups can be spurious or claimed by another
        // producer; shutdown ends the wait even when the deque is full.
        while (!shutdown && items.size >= capacity) notFull.await()
        if (shutdown) throw InterruptedException("MessageQueue is shut down")
        if (first) items.addFirst(item) else items.addLast(item)
        notEmpty.signal()
    }

    @Throws(InterruptedException::class)
    fun take(): Any = lock.withLock {
        while (!shutdown && items.isEmpty()) notEmpty.await()
        // Shutdown wins over queued items: with three items left, take still throws, and only
        // remove or clear can empty the deque.
        if (shutdown) throw InterruptedException("MessageQueue is shut down")
        items.removeFirst().also { notFull.signal() }
    }

    fun isEmpty(): Boolean = lock.withLock { items.isEmpty() }

    /** The head, taken out; NoSuchElementException when empty. */
    fun remove(): Any = lock.withLock { items.removeFirst().also { notFull.signal() } }

    fun clear() = lock.withLock {
        items.clear()
        // Wakes every waiting producer at once, not just one, since all the room is freed.
        notFull.signalAll()
    }
}
