/*
 * Declares the profile-page data: the user's info, the user's own characters, another user's
 * public characters, and abandon and pin actions on characters. observeMineInfo yields the stored
 * UserInfo or null. Every other call is a Flow of Result around the server's ApiResponse, so a
 * caller checks the Result for failure and then ApiResponse.isSuccess for the server code.
 */
package com.galnevex.dalravex.data.mine.repository

import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest
import com.galnevex.dalravex.data.mine.source.AbandonCharacterResponse
import com.galnevex.dalravex.data.mine.source.TogglePinRequest
import com.galnevex.dalravex.data.mine.source.TogglePinResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.MyCharacterListData
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.model.VisitorCharacterListData
import kotlinx.coroutines.flow.Flow

interface MineRepository {
    /**
     * The locally stored user info.
     */
    fun observeMineInfo(): Flow<UserInfo?>

    /**
     * Fetches the user info from the server and stores it locally.
     */
    fun observeMineSettings(): Flow<Result<ApiResponse<UserInfo>>>

    /**
     * The user's own characters, by page number and size.
     */
    fun getCharacterList(pageNum: Int, pageSize: Int): Flow<Result<ApiResponse<MyCharacterListData>>>

    /**
     * Another user's public characters, by page number and size.
     */
    fun getCharacterPage(userId: Long, pageNum: Int, pageSize: Int): Flow<Result<ApiResponse<VisitorCharacterListData>>>

    fun abandonCharacter(request: AbandonCharacterRequest): Flow<Result<ApiResponse<AbandonCharacterResponse>>>

    fun togglePin(request: TogglePinRequest): Flow<Result<ApiResponse<TogglePinResponse>>>
}
