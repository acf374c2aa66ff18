/*
 * Adapts a paged stream of stored messages into paged articles: each collect wraps the caller's
 * collector in a decoding collector and collects upstream through it.
 */
package com.galnevex.dalravex.data.message.repository

import androidx.paging.PagingData
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SystemMsgPagingFlow(
    private val upstream: Flow<PagingData<ChatMessageEntity>>
) : Flow<PagingData<Article>> {
    override suspend fun collect(collector: FlowCollector<PagingData<Article>>) {
        SystemMsgPagingFlowCollector(collector).also {
            // Suspends until upstream completes.
            upstream.collect(it)
        }
    }
}
