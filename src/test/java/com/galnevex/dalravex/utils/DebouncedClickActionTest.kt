/*
 * Checks DebouncedClickAction on a TestScope's virtual clock with a 500 ms window. Three immediate
 * calls run the action once, a call after the window runs it again, and a call while the condition
 * lambda returns true runs nothing.
 */
package com.galnevex.dalravex.utils

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class DebouncedClickActionTest {

    @Test
    fun clicksInsideTheWindowRunOnceAndTheBlockingConditionRunsNone() {
        val scope = TestScope()
        var clicks = 0
        var blocked = false
        val action = DebouncedClickAction({ blocked }, AtomicBoolean(true), { clicks++ }, scope, 500)

        action(); action(); action()
        assertEquals(1, clicks)

        // 501 ms puts the virtual clock one past the 500 ms window, and runCurrent runs whatever
        // is due at that instant before the next call.
        scope.advanceTimeBy(501); scope.runCurrent()
        action()
        assertEquals(2, clicks)

        scope.advanceTimeBy(501); scope.runCurrent()
        blocked = true
        action()
        assertEquals(2, clicks)
    }
}
