/*
 * Schedules delayed runnables on one daemon thread and runs blocking work on a cached pool of
 * daemon threads. A map from each runnable to its pending future, guarded by the class lock, lets
 * a repost or removeCallbacks cancel the earlier run. A running task drops its own map entry only
 * while that entry is still its own future. post and postImmediately both schedule with no delay.
 */
package scheduler

import task.NamedRunnable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs the connection's timed work (heartbeat checks, request timeouts, reconnects) in order on one
 * scheduler thread. A runnable is held once: posting it again replaces the earlier post. Blocking work
 * (a connect, the read and write loops) runs on worker threads instead ([execute]).
 */
object MainThreadScheduler {
    /**
     * Daemon threads, so pending work never keeps the process alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "pubsub-scheduler").apply { isDaemon = true } }
    private val workers = Executors.newCachedThreadPool { r -> Thread(r, "pubsub-worker").apply { isDaemon = true } }
    private val scheduled = HashMap<Runnable, ScheduledFuture<*>>()

    /** Runs [runnable] on a worker thread, named after it when it is a [NamedRunnable]. */
    @JvmStatic
    fun execute(runnable: Runnable) = workers.execute {
        if (runnable is NamedRunnable) Thread.currentThread().name = runnable.getName()
        runnable.run()
    }

    @JvmStatic
    fun post(runnable: Runnable?) = postDelayed(runnable, 0L)

    @JvmStatic
    fun postImmediately(runnable: Runnable?) = postDelayed(runnable, 0L)

    @JvmStatic
    @Synchronized
    fun postDelayed(runnable: Runnable?, delayMillis: Long) {
        runnable ?: return
        // cancel(false) stops a run that has not started but lets a running one finish, so
        // reposting during a run can lead to two runs back to back.
        scheduled.remove(runnable)?.cancel(false)
        lateinit var future: ScheduledFuture<*>
        future = executor.schedule({
            // Waits until the post below has stored the future (@Synchronized on these static functions locks the class).
            synchronized(MainThreadScheduler::class.java) { if (scheduled[runnable] === future) scheduled.remove(runnable) }
            runnable.run()
        }, delayMillis, TimeUnit.MILLISECONDS)
        // Keyed by the runnable's equals and hashCode, so an equal but distinct runnable replaces
        // this entry too.
        scheduled[runnable] = future
    }

    @JvmStatic
    @Synchronized
    fun removeCallbacks(runnable: Runnable?) {
        runnable ?: return
        scheduled.remove(runnable)?.cancel(false)
    }
}
