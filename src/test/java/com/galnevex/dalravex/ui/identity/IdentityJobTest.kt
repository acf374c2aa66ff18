package com.galnevex.dalravex.ui.identity

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.R
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** My persona for a character (the session's identity): loaded, an empty name refused, saved. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class IdentityJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun tap(text: String) {
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        AppSession.idle(600)
    }

    @Test
    fun personaLoadsRefusesEmptyNameAndSaves() {
        val user = AppSession.logIn()
        // A chat with character 20001 exists on the server: its identity is the persona being edited.
        val identity = synchronized(StandIns.api.state) {
            StandIns.api.state.run { createSession(users.getValue(user.userId), 20001, 0, false); identityFor(users.getValue(user.userId), 20001) }
        }
        AppSession.launchMain("xting://open/identitySetting?characterId=${identity.id}").use {
            AppSession.awaitUntil("persona loaded") { compose.onAllNodesWithText(user.nickname!!, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            val save = AppSession.app.getString(R.string.my_role_setting_save)
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("")
            // While an input has focus a tap on save only hides the keyboard, and the input lets its focus go when the
            // keyboard hides, which never shows under Robolectric: the focus moves on to the save button instead.
            compose.onNodeWithText(save).performSemanticsAction(SemanticsActions.RequestFocus)
            tap(save)
            AppSession.awaitUntil("empty name refused") { ShadowToast.getTextOfLatestToast() == "请输入姓名" }
            compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("阿远")
            compose.onNodeWithText(save).performSemanticsAction(SemanticsActions.RequestFocus)
            tap("男性")
            tap(save)
            AppSession.awaitUntil("saved") { ShadowToast.getTextOfLatestToast() == "保存成功" }
            synchronized(StandIns.api.state) { assertEquals("阿远" to 1, identity.name to identity.gender) }
        }
    }
}
