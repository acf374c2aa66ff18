/*
 * Decodes each page of stored message entities into articles and forwards the mapped page to the
 * wrapped collector.
 */
package com.galnevex.dalravex.data.message.repository

import androidx.paging.PagingData
import androidx.paging.map
import app.ids.json
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector

class SystemMsgPagingFlowCollector(
    private val downstream: FlowCollector<PagingData<Article>>
) : FlowCollector<PagingData<ChatMessageEntity>> {

    override suspend fun emit(value: PagingData<ChatMessageEntity>) {
        // Each stored system message holds a JSON-encoded article; unparsable ones become an empty article
        val mappedData = value.map { entity ->
            try {
                json.decodeFromString(Article.serializer(), entity.content)
            } catch (t: Throwable) {
                // Catching Throwable means any failure, not just malformed JSON, falls back, so
                // one bad row does not break the page.
                t.printStackTrace()
                LogModule.MessageCenter.debug(
                    "SystemMsgPager::pagingSourceFactory::pagingSource()::map -> ${Unit}"
                )
                // The fallback keeps one article per entity, so the page's item count stays
                // unchanged.
                Article()
            }
        }
        downstream.emit(mappedData)
    }
}
