/*
 * Checks that ClickAction's minimum interval between clicks holds across fresh instances,
 * including ones built as ClickHandler and ClickWrapper: a second click inside one interval is
 * dropped, and one after a full interval runs.
 */
package com.galnevex.dalravex.utils

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowSystemClock

@RunWith(AndroidJUnit4::class)
class ClickActionTest {

    @Test
    fun aSecondClickInsideTheIntervalIsIgnoredEvenFromANewInstance() {
        // Advances the clock a full interval first, so the very first click is not counted as too
        // soon.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickAction.CLICK_INTERVAL_MS))
        var clicks = 0

        ClickAction { clicks++ }()
        // A recomposition builds a new instance; the interval still holds.
        ClickHandler { clicks++ }()
        assertEquals(1, clicks)

        ShadowSystemClock.advanceBy(Duration.ofMillis(ClickAction.CLICK_INTERVAL_MS))
        ClickWrapper { clicks++ }()
        assertEquals(2, clicks)
    }
}
