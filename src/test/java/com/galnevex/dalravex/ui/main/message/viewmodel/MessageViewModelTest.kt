/*
 * Tests MessageViewModel's handling of swipe expansion, selection and deleting every session of a
 * character. The repository and the user data source are replaced by java.lang.reflect.Proxy
 * objects. Every action goes through act, which idles the main looper, so work the model posts
 * there has finished before its state is read.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.chat.intent.SessionAction
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import java.lang.reflect.Proxy
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import userdata.UserLocalDataSource

@RunWith(AndroidJUnit4::class)
class MessageViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Records each character id that the repository proxy receives for deletion.
     */
    private val deleted = mutableListOf<Long>()

    // 只实现本测试用到的仓库方法，其余调用返回 null
    private val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MessageRepository::class.java)) { _, method, args ->
        when (method.name) {
            "deleteAllSessionsByCharacter" -> { deleted += args[0] as Long; DalraVexResult.Success(true, "") }
            else -> null
        }
    } as MessageRepository

    /**
     * Every method of this proxy returns null.
     */
    private val userData = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserLocalDataSource::class.java)) { _, _, _ -> null } as UserLocalDataSource

    /**
     * Only the session id and the character id vary between the test's sessions.
     */
    private fun session(id: String, characterId: Long) = ChatSession(sessionId = id, characterId = characterId, createTime = 0, unreadCount = 0, sessionType = 1)

    private fun MessageViewModel.act(action: SessionAction) {
        handleAction(action)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onlyOneRowStaysSwipedOpenAndDeletingACharacterClearsItsSelection() {
        // DebugManager is a real instance over a DataStoreManager using the app's context.
        val model = MessageViewModel(context, repository, DebugManager(context, DataStoreManager(context, Json)), userData)
        val a = session("a", 7)
        val b = session("b", 8)

        model.act(SessionAction.ExpandSession(a, true))
        model.act(SessionAction.ExpandSession(b, true))
        // Expanding b replaces a, so only one expanded id is ever held.
        assertEquals("b", model.state.value.expandedSessionId)
        // 收起一行未展开的行，不影响已展开的行
        model.act(SessionAction.ExpandSession(a, false))
        assertEquals("b", model.state.value.expandedSessionId)

        model.act(SessionAction.SelectSession(a))
        // Selecting a records its character id, 7.
        assertEquals(7L, model.state.value.selectedSessionCharacterId)
        model.act(SessionAction.DeleteAllSessionsByCharacter(7))
        assertEquals(listOf(7L), deleted)
        // Deleting character 7 clears the selection and also the expanded row, even though b, the
        // expanded row, belongs to character 8.
        assertNull(model.state.value.selectedSessionId)
        assertNull(model.state.value.expandedSessionId)
    }
}
