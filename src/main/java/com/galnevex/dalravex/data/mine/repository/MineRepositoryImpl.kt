/*
 * Wraps each remote MineApi call in BaseRepository's request block, and reads profile info as a
 * flow from the local user store. observeMineSettings links the two: it writes fetched config data
 * into the same local source that observeMineInfo reads.
 */
package com.galnevex.dalravex.data.mine.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest
import com.galnevex.dalravex.data.mine.source.TogglePinRequest
import app.dalravex.mine.MineApi
import userdata.UserLocalDataSource

class MineRepositoryImpl(
    private val remoteDataSource: MineApi,
    private val userLocalDataSource: UserLocalDataSource,
) : BaseRepository(), MineRepository {

    /**
     * Returns the local flow as is, so no network call is made here.
     */
    override fun observeMineInfo() =
        userLocalDataSource.userInfoFlow

    override fun abandonCharacter(request: AbandonCharacterRequest) = request {
        remoteDataSource.abandonCharacter(request)
    }

    override fun getCharacterList(pageNum: Int, pageSize: Int) = request {
        remoteDataSource.fetchCharacters(pageNum, pageSize)
    }

    override fun getCharacterPage(
        userId: Long,
        pageNum: Int,
        pageSize: Int
    ) = request {
        // userId is sent as visitorId, and named arguments keep the three values in their intended
        // slots.
        remoteDataSource.fetchPage(
            visitorId = userId,
            page = pageNum,
            pageSize = pageSize
        )
    }

    override fun togglePin(request: TogglePinRequest) = request {
        remoteDataSource.togglePin(request)
    }

    // Stores the fetched user info locally when the request succeeded.
    override fun observeMineSettings() = request {
        val response = remoteDataSource.fetchConfig()
        val body = response.data
        // A success with null data saves nothing, but the response is still returned.
        if (response.isSuccess && body != null) {
            userLocalDataSource.saveUserInfo(body)
        }
        response
    }
}
