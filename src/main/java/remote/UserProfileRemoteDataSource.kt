/*
 * Remote contract for sending a profile edit and returning the server's reply.
 */
package remote

import com.galnevex.dalravex.data.model.ApiResponse

interface UserProfileRemoteDataSource {
    suspend fun updateUserProfile(nickname: String?, gender: Int?, avatar: String?): ApiResponse<Unit>
}
