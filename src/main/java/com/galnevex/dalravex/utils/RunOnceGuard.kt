/*
 * Runs a block at most once successfully. A block that throws has its exception swallowed, stays
 * unmarked and runs again on the next call.
 */
package com.galnevex.dalravex.utils

class RunOnceGuard {
    private var executed = false

    fun runOnce(block: () -> Unit): RunOnceGuard {
        if (!executed) {
            runCatching {
                block()
                executed = true
            }.onFailure {
                // 不标记为已执行，允许重试
            }
        }
        return this
    }
}
