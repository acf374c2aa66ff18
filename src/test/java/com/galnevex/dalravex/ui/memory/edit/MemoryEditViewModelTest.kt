/*
 * Checks the save gate of MemoryEditViewModel. A memory is loaded with initEdit, text is sent
 * through the UpdateMemoryContent intent, and saveEnabled is read from state once the main looper
 * has run the queued work. The view model sits on the app's real repository chain over a Ktor
 * OkHttp client. A plain memory accepts up to maxCount characters, and an optimized one accepts
 * twice that.
 */
package com.galnevex.dalravex.ui.memory.edit

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.memory.page.PageIntent
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.memory.repository.MemoryManageRepositoryImpl
import com.galnevex.dalravex.data.memory.source.remote.MemoryManageRemoteDataSourceImpl
import com.galnevex.dalravex.data.model.Memory
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class MemoryEditViewModelTest {

    /**
     * Robolectric's application context, which DebugManager and DataStoreManager need for their
     * construction.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    // The app's own repository chain; editing the text never reaches the network.
    private fun viewModel() = MemoryEditViewModel(
        MemoryManageRepositoryImpl(
            MemoryManageRemoteDataSourceImpl(
                ApiService(HttpClient(OkHttp), DebugManager(context, DataStoreManager(context, Json)))
            )
        )
    )

    /**
     * The content is a fixed known text so that typing it back can be checked, and isOptimized
     * selects which length limit applies.
     */
    private fun memory(optimized: Boolean) = Memory(
        id = 1, memoryId = "1", userId = 1, characterId = 1, sessionId = "s1", content = "旧的记忆",
        isOptimized = optimized, memoryTime = 0, sourceType = 0, status = 0, createTimestamp = 0, updateTimestamp = 0
    )

    /**
     * postAction only queues the intent, so the main looper must be idled before state is read.
     * Without that, the flag would still describe the previous text.
     */
    private fun MemoryEditViewModel.type(text: String): Boolean {
        postAction(PageIntent.UpdateMemoryContent(text))
        shadowOf(Looper.getMainLooper()).idle()
        return state.value.saveEnabled
    }

    @Test
    fun saveIsRefusedForTextOverTheLimit() {
        val model = viewModel()
        model.initEdit("s1", memory(optimized = false))
        assertEquals(300, model.state.value.maxCount)
        // The limit is inclusive: 300 characters may be saved and 301 may not. Empty text is
        // refused as well.
        assertTrue(model.type("记".repeat(300)))
        assertFalse(model.type("记".repeat(301)))
        assertFalse(model.type(""))
        // The original text typed back leaves nothing to save.
        assertFalse(model.type("旧的记忆"))

        // An optimized memory may hold twice as much.
        val optimized = viewModel()
        optimized.initEdit("s1", memory(optimized = true))
        // The limit doubles to 600: exactly 600 is accepted and 601 is refused.
        assertTrue(optimized.type("记".repeat(600)))
        assertFalse(optimized.type("记".repeat(601)))
    }
}
