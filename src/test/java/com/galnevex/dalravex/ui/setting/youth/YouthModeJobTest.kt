/*
 * Turns youth mode on from settings with a 4-digit password and off again, typing each code into
 * the single editable field. Each step waits for the next prompt or error and then idles, so the
 * screen has settled before the next input.
 */
package com.galnevex.dalravex.ui.setting.youth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Youth mode, reached from the settings list. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class YouthModeJobTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * After the text appears, the 800 ms idle lets screen transitions settle.
     */
    private fun await(text: String) = AppSession.awaitUntil(text) { shown(text) }.also { AppSession.idle(800) } // screen transitions settle
    private fun click(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performClick().also { AppSession.idle(300) }

    /** Youth mode on with a 4-digit password (a mismatched confirmation is refused), then off with it. */
    @Test
    fun youthModeOnWithConfirmedPasswordAndOffAgain() {
        AppSession.logIn()
        AppSession.launchMain("xting://open/setting").use {
            await("未开启")
            click("青少年模式")
            await("开启青少年模式")
            click("开启青少年模式")
            // The first password entry.
            await("请设置4位数密码")
            type("1234")
            await("请再次确认密码")
            // A confirmation that differs from 1234 must be refused with the mismatch message.
            type("1243")
            await("两次输入的密码不一致，请重新输入")
            // Retypes the matching confirmation on the same step.
            type("1234")
            await("已开启")
            click("青少年模式")
            await("关闭青少年模式")
            click("关闭青少年模式")
            await("请输入4位数密码以关闭青少年模式")
            // A wrong password must be refused before the right one turns youth mode off.
            type("9999")
            await("密码错误，请重新输入")
            type("1234")
            await("未开启")
        }
    }

    private fun type(code: String) {
        // Replacement rather than input, so earlier digits never add up in the field.
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        AppSession.idle(300)
    }
}
