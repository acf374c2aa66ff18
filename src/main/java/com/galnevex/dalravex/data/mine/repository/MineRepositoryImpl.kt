package com.galnevex.dalravex.data.mine.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest
import com.galnevex.dalravex.data.mine.source.TogglePinRequest
import local.UserLocalDataSource
import app.dalravex.mine.MineApi

class MineRepositoryImpl(
    private val remoteDataSource: MineApi,
    private val userLocalDataSource: UserLocalDataSource,
) : BaseRepository(), MineRepository {

    /**
     * Reads only the local store, which getUserInfo writes to; this makes no network request.
     */
    override fun observeMineInfo() =
        userLocalDataSource.observeUserInfo()

    override fun abandonCharacter(request: AbandonCharacterRequest) = safeFlow {
        remoteDataSource.abandonCharacter(request)
    }

    override fun getMyCharacters(page: Int, pageSize: Int) = safeFlow {
        remoteDataSource.fetchCharacters(page, pageSize)
    }

    override fun getVisitorCharacters(
        visitorId: Long,
        page: Int,
        pageSize: Int
    ) = safeFlow {
        remoteDataSource.getVisitorCharacters(
            visitorId = visitorId,
            page = page,
            pageSize = pageSize
        )
    }

    override fun togglePin(request: TogglePinRequest) = safeFlow {
        remoteDataSource.togglePin(request)
    }

    // Stores the fetched user info locally when the request succeeded.
    override fun getUserInfo() = safeFlow {
        val response = remoteDataSource.fetchConfig()
        // Copied into a local val so the null check below smart-casts it for saveUserInfo.
        val body = response.data
        if (response.isSuccess && body != null) {
            userLocalDataSource.saveUserInfo(body)
        }
        // Returned whether or not it was saved, so callers still see failures.
        response
    }
}
