/*
 * Supplies Android Paging 3 sources that fetch trade detail records one numbered page at a time,
 * filtered by a record type, through HTTP GET requests on the shared client in ApiService.
 * getPagingSource hands out a new TradeDetailByTypePagingSource; its load calls
 * getTradeDetailByType and turns the response into a Paging page or error. Page numbers start at
 * 1, and whether a next page exists comes from the total the server reports.
 */
package com.galnevex.dalravex.data.source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.TradeDetailItem
import com.galnevex.dalravex.data.model.TradeDetailPage
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url

class TradeDataSourceImpl(private val apiService: ApiService) : BaseRemoteDataSource2(), PagingDataSource {
    companion object

    fun createTradeDetailByTypePagingSource(pageType: Int): PagingSource<Int, TradeDetailItem> {
        return TradeDetailByTypePagingSource(pageType)
    }

    /**
     * It is an inner class so that load can call the outer instance's private request functions
     * and its apiService.
     */
    inner class TradeDetailByTypePagingSource(private val pageType: Int) : PagingSource<Int, TradeDetailItem>() {
        /**
         * Picks the page key that should cover the anchor position. A neighbour's prevKey plus one
         * or nextKey minus one gives that page; with no anchor, the result is null and the refresh
         * starts again from page 1.
         */
        override fun getRefreshKey(state: PagingState<Int, TradeDetailItem>): Int? {
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                    ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
            }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TradeDetailItem> {
            val page = params.key ?: 1
            val pageSize = params.loadSize
            return try {
                val response = getTradeDetailByType(page, pageSize, pageType)
                if (response.isSuccess() && response.data != null) {
                    val data = response.data
                    // Example: pageSize 20, page 2, total 45 gives 40 < 45, so nextKey is 3. With
                    // total 40 or a null total, there is no next page.
                    val hasMore = data.total?.let { (pageSize * page < it.toInt()) } ?: false
                    LoadResult.Page(
                        data = data.transactionDetailList,
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = if (hasMore) page + 1 else null
                    )
                } else {
                    // Covers a response that reports failure or has no data body. It uses the
                    // server message, or a fixed text when that message is null.
                    LoadResult.Error(Exception(response.msg ?: "获取交易明细失败"))
                }
            } catch (e: Exception) {
                LoadResult.Error(e)
            }
        }
    }

    /**
     * Requests /trade/detail with page and pageSize as query parameters. Any exception is logged
     * with its stack trace and returned as an error ApiResponse instead of being thrown.
     */
    private suspend fun getTradeDetail(page: Int, pageSize: Int): ApiResponse<TradeDetailPage> =
        try {
            val params = mapOf("page" to "$page", "pageSize" to "$pageSize")
            apiService.client.get {
                url(apiService.baseUrl + "/trade/detail")
                for ((key, value) in params) {
                    parameter(key, value)
                }
            }.body<ApiResponse<TradeDetailPage>>()
        } catch (e: Exception) {
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }

    /**
     * Works like getTradeDetail but calls /trade/detail/v2 and also sends recordType.
     */
    private suspend fun getTradeDetailByType(page: Int, pageSize: Int, recordType: Int): ApiResponse<TradeDetailPage> =
        try {
            val params = mapOf("page" to "$page", "pageSize" to "$pageSize", "recordType" to "$recordType")
            apiService.client.get {
                url(apiService.baseUrl + "/trade/detail/v2")
                for ((key, value) in params) {
                    parameter(key, value)
                }
            }.body<ApiResponse<TradeDetailPage>>()
        } catch (e: Exception) {
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }

    /**
     * Each call returns a new PagingSource, as Paging needs after a source is invalidated.
     */
    override fun getPagingSource(pageType: Int): PagingSource<Int, TradeDetailItem> {
        return createTradeDetailByTypePagingSource(pageType)
    }
}
