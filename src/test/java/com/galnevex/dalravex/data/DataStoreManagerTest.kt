/*
 * Checks DataStoreManager's typed put and get, object storage through kotlinx.serialization,
 * defaults for missing keys and removal. It also checks ApiResponse's success rule, under which
 * only code 0 counts as success.
 */
package com.galnevex.dalravex.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.search.source.local.SearchHistoryData
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataStoreManagerTest {
    /**
     * ignoreUnknownKeys lets the response JSON carry fields that the data classes do not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun storedValuesAndObjectsReadBackUntilRemoved() = runBlocking {
        val store = DataStoreManager(ApplicationProvider.getApplicationContext(), json)
        store.putObject("search_history", SearchHistoryData(listOf("a", "b")))
        store.putValue("memory_unread_count", 3)

        assertEquals(listOf("a", "b"), store.getObject<SearchHistoryData>("search_history").first()?.queries)
        assertEquals(3, store.getInt("memory_unread_count").first())
        // debug_environment is never written here, so the supplied default of true is returned.
        assertTrue(store.getBoolean("debug_environment", true).first())

        store.remove("search_history")
        // After remove, getObject emits null rather than the old object.
        assertNull(store.getObject<SearchHistoryData>("search_history").first())
    }

    @Test
    fun theEnvelopeSucceedsOnlyWithCodeZero() {
        val ok = json.decodeFromString<ApiResponse<UserInfo>>("""{"code":0,"msg":"ok","data":{"userId":5,"token":"t"}}""")
        assertTrue(ok.isSuccess())
        assertEquals(5L, ok.data?.userId)

        // An error built from a message alone gets code -1, which isSuccess rejects.
        val failed = ApiResponse.error<UserInfo>("网络请求失败")
        assertFalse(failed.isSuccess)
        assertEquals(-1, failed.code)
    }
}
