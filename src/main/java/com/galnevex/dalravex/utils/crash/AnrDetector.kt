/*
 * Keeps one app-wide detector with two one-way flags and a handler bound to the main looper;
 * init() is the only method here that changes state.
 */
package com.galnevex.dalravex.utils.crash

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

/**
 * ANR 检测器
 */
@Singleton
class AnrDetector @Inject constructor(
        @ApplicationContext private val context: Context,
) {
    private val initialized = AtomicBoolean(false)
    private val started = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 初始化：仅首次调用时记录日志
     */
    fun init() {
        // compareAndSet lets exactly one caller, even across threads, flip the flag and log; every
        // later call does nothing.
        if (initialized.compareAndSet(false, true)) {
            LogModule.Crash.info("AnrDetector 初始化完成", true)
        }
    }

    companion object
}
