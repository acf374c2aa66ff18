/*
 * Supplies server search results as a PagingSource keyed by an Int page for one query.
 */
package com.galnevex.dalravex.data.search.source.remote

import androidx.paging.PagingSource
import com.galnevex.dalravex.data.model.SearchResultItem

interface SearchRemoteDataSource {
    /**
     * A paging source over the search results for this query.
     */
    fun pagingSourceFor(query: String): PagingSource<Int, SearchResultItem>
}
