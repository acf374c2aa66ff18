/*
 * A single sink for log lines. Every argument is nullable, so an implementation has to cope with
 * any of them being missing.
 */
package logging

/**
 * Receives log lines of the connection modules: business tag, subsystem, category, level, text and
 * an optional throwable.
 */
interface LogListener {
    fun log(biz: String?, subSystem: String?, category: String?, level: String?, msg: String?, throwable: Throwable?)
}
