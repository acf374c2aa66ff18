/*
 * Supplies the discover page's remote data: a paged recommendation feed and a one-shot weekly
 * list, both requested through the Ktor client and base URL held by apiService. The paging source
 * calls the private recommend request, maps each record to a banner row or a content card, and
 * works out page keys from the server's total. In both paths, request exceptions are logged and
 * turned into error responses. The pager then reports them as LoadResult.Error, while the weekly
 * call throws them to its caller.
 */
package com.galnevex.dalravex.data.discover.source.remote

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.BannerEntry
import com.galnevex.dalravex.data.model.ContentRecommendInfo
import com.galnevex.dalravex.data.model.ContentRecommendResponse
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.data.model.WeeklyContentInfo
import com.galnevex.dalravex.data.source.BaseRemoteDataSource2
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * 发现页的远端数据源实现：
 *  1. 热门内容/运营推荐：Paging 分页（搭配 [RecommendPagingSource]）
 *  2. 周榜：非分页（一次性拉取 [getWeeklyItems]）
 */
class DiscoverRemoteDataSourceImpl(
    private val apiService: ApiService,
) : BaseRemoteDataSource2(), DiscoverRemoteDataSource {

    /**
     * 获取分页源（热门内容/运营推荐使用这个）
     */
    override fun getPagingSource(): PagingSource<Int, DiscoverItem> = createRecommendPagingSource()

    /**
     * 创建热门/推荐分页源
     */
    private fun createRecommendPagingSource(): PagingSource<Int, DiscoverItem> = RecommendPagingSource()

    /**
     * 内容推荐
     */
    private suspend fun getContentRecommend(page: Int, pageSize: Int): ApiResponse<ContentRecommendResponse> {
        // Page and size are sent as string query parameters. Page numbers start at 1, matching the
        // default key in load.
        val params = mapOf("page" to page.toString(), "pageSize" to pageSize.toString())
        return apiService.client.get(apiService.baseUrl + "/content/recommend") {
            params.forEach { (key, value) -> parameter(key, value) }
        }.body()
    }

    /**
     * 拉取最新周榜（一次性请求）
     */
    private suspend fun getWeeklyList(): ApiResponse<List<WeeklyContentInfo>> {
        return apiService.client.get(apiService.baseUrl + "/content/week/list").body()
    }

    /**
     * 热门/推荐：分页数据源
     */
    inner class RecommendPagingSource : PagingSource<Int, DiscoverItem>() {
        /**
         * 刷新时选择合适的预取页 key
         */
        override fun getRefreshKey(state: PagingState<Int, DiscoverItem>): Int? {
            // Recovers the key of the page nearest the anchor from its neighbours: a prevKey of 2
            // gives 3, and a first page with nextKey 2 gives 1. With no anchor it returns null, so
            // load restarts at page 1.
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                    ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
            }
        }

        /**
         * 加载下一页（默认从第一页开始）
         */
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DiscoverItem> {
            val page = params.key ?: 1
            // The size sent to the server is Paging's loadSize for this particular load, not a
            // fixed constant.
            val pageSize = params.loadSize
            return try {
                // 请求异常时记录日志并转为失败响应
                val apiResponse: ApiResponse<ContentRecommendResponse> = try {
                    // Exceptions from the request or body decoding become an error response, so
                    // they reach the same failure branch as a server-side error.
                    getContentRecommend(page, pageSize)
                } catch (e: Exception) {
                    LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
                    ApiResponse.error(message = "网络请求失败")
                }
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    val data = apiResponse.data!!
                    val items = data.contentRecommendInfoList.toDiscoverItems()
                    // Treats every earlier page as full. For page 3 with size 20, consumed is 60:
                    // a total of 55 ends paging with nextKey null, while a total of 100 gives
                    // nextKey 4.
                    val consumed = page * pageSize
                    val isEndReached = consumed >= data.total
                    LoadResult.Page(
                        data = items,
                        prevKey = if (page == 1) null else page - 1,
                        nextKey = if (isEndReached) null else page + 1
                    )
                } else {
                    // A null server message falls back to the default failure text.
                    LoadResult.Error(Exception(apiResponse.msg ?: "获取热门内容失败"))
                }
            } catch (e: Exception) {
                // Catches anything thrown after the request, such as in mapping or the !! unwrap,
                // so load never throws.
                LoadResult.Error(e)
            }
        }
    }

    /**
     * 将分页接口的数据项映射为页面 UI 模型
     */
    private fun List<ContentRecommendInfo>.toDiscoverItems(): List<DiscoverItem> = map { recommend ->
        when (recommend.contentType) {
            // Only contentType 2 becomes a banner row; every other value, including null, falls to
            // the content-card branch.
            2 -> { // 轮播类型：从多个图片聚合为一个 BannerList 条目
                // A null banner list yields an empty row rather than failing. Each banner entry
                // copies the parent record's roleName.
                val bannerItems = recommend.bannerInfoList?.map { banner ->
                    BannerEntry(
                        imageUrl = banner.bannerImageUrl,
                        linkUrl = banner.bannerLinkUrl,
                        roleName = recommend.roleName.orEmpty()
                    )
                }.orEmpty()

                // A null id becomes an empty string, and every banner row gets the same fixed
                // imageRatio.
                DiscoverItem.BannerListItem(
                    id = recommend.id?.toString().orEmpty(),
                    bannerItems = bannerItems,
                    roleName = recommend.roleName.orEmpty(),
                    imageRatio = 1.2253522f
                )
            }

            else -> { // 常规内容卡片
                DiscoverItem.ContentItem(
                    id = recommend.id?.toString().orEmpty(),
                    imageUrl = recommend.imageUrl.orEmpty(),
                    roleName = recommend.roleName.orEmpty(),
                    desc = recommend.desc.orEmpty(),
                    tagList = recommend.tagList.orEmpty(),
                    authorName = recommend.authorName,
                    chatCount = recommend.chatCount
                )
            }
        }
    }

    /**
     * Unlike the pager, this throws on failure, so callers must catch. A successful empty list
     * returns an empty result.
     */
    override suspend fun getWeeklyItems(): List<DiscoverItem> {
        // 请求异常时记录日志并转为失败响应
        val resp: ApiResponse<List<WeeklyContentInfo>> = try {
            getWeeklyList()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
        if (resp.isSuccess() && resp.data != null) {
            // Each weekly entry becomes a content card that also carries rankTagUrl, which the
            // recommend mapping does not set.
            return resp.data!!.map { it.toWeeklyDiscoverItem() }
        } else {
            throw Exception(resp.msg ?: "获取周榜数据失败")
        }
    }

    /**
     * 单条周榜数据映射为页面 UI 模型
     */
    private fun WeeklyContentInfo.toWeeklyDiscoverItem(): DiscoverItem = DiscoverItem.ContentItem(
        id = id?.toString().orEmpty(),
        imageUrl = imageUrl.orEmpty(),
        roleName = roleName.orEmpty(),
        desc = desc.orEmpty(),
        tagList = tagList.orEmpty(),
        authorName = authorName,
        chatCount = chatCount,
        rankTagUrl = rankTagUrl,
    )
}
