/*
 * Declares the feed's remote side: a factory for new PagingSources, called once per paging
 * generation, and the weekly list.
 */
package com.galnevex.dalravex.data.discover.source.remote

import androidx.paging.PagingSource
import com.galnevex.dalravex.data.model.DiscoverItem

interface DiscoverRemoteDataSource {
    fun getPagingSource(): PagingSource<Int, DiscoverItem>

    suspend fun getWeeklyItems(): List<DiscoverItem>
}
