/*
 * Declares the suspending remote calls behind the Mine page. Each call returns an ApiResponse
 * wrapper, and the caller must unwrap it to get the data or the error. Nothing here fixes
 * threading, so implementations decide where requests run.
 */
package app.dalravex.mine

import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest
import com.galnevex.dalravex.data.mine.source.AbandonCharacterResponse
import com.galnevex.dalravex.data.mine.source.TogglePinRequest
import com.galnevex.dalravex.data.mine.source.TogglePinResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.MyCharacterListData
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.model.VisitorCharacterListData

/**
 * 「我的」页的远程数据源：访客角色页、用户信息、我的角色、置顶、放弃角色。
 */
interface MineApi {
    /**
     * visitorId picks whose characters are listed; page and pageSize are passed through as given.
     */
    suspend fun fetchPage(visitorId: Long, page: Int, pageSize: Int): ApiResponse<VisitorCharacterListData>

    suspend fun fetchConfig(): ApiResponse<UserInfo>

    suspend fun fetchCharacters(page: Int, pageSize: Int): ApiResponse<MyCharacterListData>

    suspend fun togglePin(request: TogglePinRequest?): ApiResponse<TogglePinResponse>

    suspend fun abandonCharacter(request: AbandonCharacterRequest?): ApiResponse<AbandonCharacterResponse>
}
