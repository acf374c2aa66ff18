/*
 * Declares the discover feed: a paged Flow of items, a one-shot weekly list, and refresh, which
 * reloads the paged Flow.
 */
package com.galnevex.dalravex.data.discover.repository

import androidx.paging.PagingData
import com.galnevex.dalravex.data.model.DiscoverItem
import kotlinx.coroutines.flow.Flow

/**
 * 发现页数据：热门推荐分页、周榜、刷新。
 */
interface DiscoverRepository {
    fun load(): Flow<PagingData<DiscoverItem>>

    suspend fun getWeeklyChoices(): List<DiscoverItem>

    fun refresh()
}
