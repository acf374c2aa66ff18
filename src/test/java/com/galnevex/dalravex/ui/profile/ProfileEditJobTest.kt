/*
 * Edits the logged-in user's profile from the Mine tab, then checks the results in
 * StandIns.api.state. It grants media permissions and registers bytes for a content uri. Instead
 * of driving the picker UI, it calls the picker library's result listener directly, first with a
 * file that can't be read and then with the registered uri. The nickname and gender are then set
 * and saved. Once the server shows the new nickname, the edit screen is reopened to check the
 * field, the stored gender, and that the upload under the avatar's key holds exactly the
 * registered bytes. Waits of 600 ms keep taps apart.
 */
package com.galnevex.dalravex.ui.profile

import android.Manifest
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.start.AppSession
import com.galnevex.dalravex.start.StandIns
import com.galnevex.dalravex.start.tapOnScreen
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import java.io.ByteArrayInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** From Mine, edit the profile: avatar picked and uploaded (the stand-in stores it), nickname, gender, saved. */
@RunWith(AndroidJUnit4::class)
@Config(application = DalraVexApplication::class)
class ProfileEditJobTest {
    /**
     * An empty rule launches nothing, so the test starts the activity through
     * AppSession.launchMain.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun editsAvatarNicknameAndGender() {
        val user = AppSession.logIn()
        // The picker checks these permissions, so granting them up front keeps it from stopping to
        // ask.
        shadowOf(AppSession.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The picked image as the media store serves it to the picker.
        val picked = Uri.parse("content://media/external/images/media/7")
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        // The content resolver serves these bytes for the picked uri. The final check compares the
        // stored upload against the same array.
        shadowOf(AppSession.app.contentResolver).registerInputStream(picked, ByteArrayInputStream(bytes))
        AppSession.launchMain().use {
            compose.onNodeWithText("我的", useUnmergedTree = true).performClick()
            AppSession.awaitUntil("profile") { compose.onAllNodesWithText(user.nickname!!, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            AppSession.idle(600) // taps closer than 500 ms to the last one (the tab) are dropped by ClickAction
            compose.onNodeWithContentDescription("编辑").tapOnScreen()
            AppSession.awaitUntil("edit screen") { compose.onAllNodesWithText("修改资料", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            // Matches only a node that has both the avatar description and a click action.
            compose.onNode(hasContentDescription("avatar") and hasClickAction()).performClick()
            // The picker library answers its result listener with the picked media.
            AppSession.awaitUntil("picker opened") { SelectorProviders.getInstance().selectorConfig.onResultCallListener != null }
            // An image that can't be read is refused, and nothing is uploaded.
            SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia("file:///gone/none.png", "image/png")))
            // A failed read must end in the failure toast, whose text begins with 头像上传失败.
            AppSession.awaitUntil("unreadable avatar refused") { ShadowToast.getTextOfLatestToast()?.startsWith("头像上传失败") == true }
            // No stored upload may be empty, so a zero-byte upload from the failed read fails the
            // test here.
            synchronized(StandIns.api.state) { assertTrue(StandIns.api.state.uploads.values.none { it.bytes.isEmpty() }) }
            // Keeps the next tap clear of the debounce after the previous one.
            AppSession.idle(600)
            compose.onNode(hasContentDescription("avatar") and hasClickAction()).performClick()
            AppSession.awaitUntil("picker opened again") { SelectorProviders.getInstance().selectorConfig.onResultCallListener != null }
            // This time the registered uri is passed, so the bytes above are read and uploaded.
            SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia(picked.toString(), "image/png")))
            AppSession.awaitUntil("avatar uploaded") { ShadowToast.getTextOfLatestToast() == "头像上传成功" }
            // The & in the name is kept on purpose; the reopened edit screen must show it whole.
            compose.onNode(hasSetTextAction()).performTextReplacement("猫&狗")
            compose.onNodeWithText("男性").performSemanticsAction(SemanticsActions.OnClick)
            // Gender and save are triggered as semantics actions, so no on-screen position is
            // needed for them.
            compose.onNodeWithText("保存").performSemanticsAction(SemanticsActions.OnClick)
            // Waits until the server holds the new nickname, which shows the save reached it.
            AppSession.awaitUntil("saved") { synchronized(StandIns.api.state) { StandIns.api.state.users.getValue(user.userId).nickname == "猫&狗" } }
            // Reopened from Mine, the edit screen reads the saved nickname whole (it travels in the route's query)
            AppSession.awaitUntil("back on mine") { compose.onAllNodesWithText("猫&狗", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            AppSession.idle(600)
            compose.onNodeWithContentDescription("编辑").tapOnScreen()
            AppSession.awaitUntil("edit screen again") { compose.onAllNodesWithText("修改资料", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            // The field's editable text must equal the saved name exactly, & included.
            assertEquals("猫&狗", compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
            synchronized(StandIns.api.state) {
                val u = StandIns.api.state.users.getValue(user.userId)
                // Choosing 男性 must store gender 1 on the server.
                assertEquals(1, u.gender)
                // Takes the text between "/files/" and the next '/'. For an avatar ending in
                // /files/K/a.png, the key is K.
                val key = u.avatar.substringAfter("/files/").substringBefore('/')
                // The stored upload must match the registered bytes one for one.
                assertArrayEquals(bytes, StandIns.api.state.uploads.getValue(key).bytes)
            }
        }
    }
}
