/*
 * Lets a task give its worker thread a readable name.
 */
package task

/** Work for MainThreadScheduler.execute whose worker thread takes [getName] as its name. */
interface NamedRunnable : Runnable {
    fun getName(): String
}
