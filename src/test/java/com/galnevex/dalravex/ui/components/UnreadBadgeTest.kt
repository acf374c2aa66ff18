/*
 * Renders three UnreadBadge counts in one Column under a plain Application and checks the labels
 * shown. Counts up to 99 appear as the number itself; a larger count appears as a capped label,
 * with the raw number absent.
 */
package com.galnevex.dalravex.ui.components

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class UnreadBadgeTest {

    private val compose = createComposeRule()

    // The app manifest is not merged with ui-test-manifest, so the compose rule's host activity is registered here.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // Without this entry in the shadow package manager, the compose rule cannot launch its
            // host activity.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @Test
    fun countsAboveNinetyNineShowAsNinetyNinePlus() {
        compose.setContent {
            Column {
                UnreadBadge(7)
                UnreadBadge(99)
                UnreadBadge(120)
            }
        }
        compose.onNodeWithText("7").assertIsDisplayed()
        compose.onNodeWithText("99").assertIsDisplayed()
        // 120 is the only count over 99: the label must read 99+ and the raw number must not
        // exist.
        compose.onNodeWithText("99+").assertIsDisplayed()
        compose.onNodeWithText("120").assertDoesNotExist()
    }
}
