/*
 * Runs content searches over HTTP with Ktor and exposes the results as Paging sources.
 * pagingSourceFor stores the query in a field, and createPagingSource builds a SearchPagingSource
 * that copies it. Each load calls search with a page number and the load size, maps every
 * ContentRecommendInfo to a SearchResultItem, and uses the reported total to decide whether a next
 * page exists. search turns exceptions into an error ApiResponse, so network failures usually
 * reach Paging through the failed-response branch.
 */
package com.galnevex.dalravex.data.search.source.remote

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.ContentRecommendInfo
import com.galnevex.dalravex.data.model.ContentSearchResponse
import com.galnevex.dalravex.data.model.SearchResultItem
import com.galnevex.dalravex.data.source.BaseRemoteDataSource2
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url

/**
 * 搜索远程数据源实现
 * 提供搜索功能和分页源创建
 */
class SearchRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource2(), SearchRemoteDataSource {



    /**
     * Holds the query from the last pagingSourceFor call. It starts empty, so calling
     * createPagingSource before any query yields a source that loads nothing.
     */
    private var query: String = ""
    /**
     * Missing fields fall back to defaults: an empty string for text and id, 0 for the count and
     * an empty tag list. The avatar is passed through unchanged.
     */
    private fun mapRecommendInfo(info: ContentRecommendInfo): SearchResultItem {
        return SearchResultItem(
            id = info.id?.toString() ?: "",
            name = info.roleName ?: "",
            description = info.desc ?: "",
            avatar = info.imageUrl,
            authorName = info.authorName ?: "",
            userCount = info.chatCount ?: 0,
            tagList = info.tagList ?: emptyList()
        )
    }
    /**
     * 创建搜索分页源
     */
    fun createPagingSource(): PagingSource<Int, SearchResultItem> {
        return SearchPagingSource(query)
    }
    /**
     * Sends a GET to baseUrl/content/search, with the page number and page size sent as string
     * query parameters. Any exception, including a failed body decode, is logged and returned as
     * an error response instead of being thrown.
     */
    suspend fun search(content:String,pageNo:Int,pageSize:Int): ApiResponse<ContentSearchResponse>  {
        return try {
            val params = mapOf("content" to content, "pageNo" to pageNo.toString(), "pageSize" to pageSize.toString())
            apiService.client.get {
                url("${apiService.baseUrl}/content/search")
                params.forEach { (key, value) -> parameter(key, value) }
            }.call.body<ApiResponse<ContentSearchResponse>>()
        } catch (e: Exception) {
            // 请求异常时记录日志并返回失败结果
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }
    /**
     * This is an inner class so it can call the outer search and mapRecommendInfo. Its own query
     * parameter shadows the outer field, so later pagingSourceFor calls cannot change a source
     * that already exists.
     */
    private inner class SearchPagingSource(private val query: String): PagingSource<Int, SearchResultItem>() {

        /**
         * Rebuilds the anchor page's key from its neighbours: a prevKey of 2 gives 3, and if there
         * is no prevKey, a nextKey of 3 gives 2. With no anchor it returns null, so the refresh
         * starts at page 1.
         */
        override fun getRefreshKey(state: PagingState<Int, SearchResultItem>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.let { page ->
                    page.prevKey?.plus(1) ?: page.nextKey?.minus(1)
                }
            }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SearchResultItem> {
            if (query.isEmpty()) {
                return LoadResult.Page(emptyList(), null, null)
            }
            // A null key means the first load, which is page 1.
            val pageNo = params.key ?: 1
            val pageSize = params.loadSize
            return try {
                val response = search(query, pageNo, pageSize)
                if (response.isSuccess && response.data != null) {
                    val searchData = response.data
                    val contentInfoList = searchData.contentRecommendInfoList
                    val searchResultItems = contentInfoList.map(::mapRecommendInfo)

                    // 判断是否还有更多数据
                    val hasMore = (pageNo * pageSize) < searchData.total

                    LoadResult.Page(
                        data = searchResultItems,
                        prevKey = if (pageNo == 1) null else pageNo - 1,
                        nextKey = if (hasMore) pageNo + 1 else null
                    )
                } else {
                    // 如果没有数据或者请求失败
                    LoadResult.Error(
                        Exception(response.msg ?: "搜索失败")
                    )
                }
            } catch (exception: Exception) {
                LoadResult.Error(exception)
            }
        }
    }

    override fun pagingSourceFor(query: String): PagingSource<Int, SearchResultItem> {
        // The field must be set before createPagingSource runs, because that method reads the
        // field.
        this.query = query
        return createPagingSource()
    }

    companion object
}
