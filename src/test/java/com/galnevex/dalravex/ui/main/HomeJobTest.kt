package com.galnevex.dalravex.ui.main

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** J4: a logged-in user lands on the home shell with its three tabs. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class HomeJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun loggedInUserSeesTheThreeTabs() {
        AppSession.logIn()
        AppSession.launchMain().use {
            compose.waitForIdle()
            listOf("消息", "发现", "我的").forEach { compose.onNodeWithText(it, useUnmergedTree = true).assertExists() }
        }
    }
}
