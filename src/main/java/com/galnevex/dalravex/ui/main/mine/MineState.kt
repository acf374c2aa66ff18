/*
 * Holds the immutable state of the "mine" page as one value: general loading, logout outcome, user
 * info, the paged character list, visitor-mode data and the share dialog target. Being a data
 * class, it changes by copying with new field values. Every field has a default, so MineState() is
 * a valid starting state, with currentPage at 1 and canLoadMore true before any page has loaded.
 */
package com.galnevex.dalravex.ui.main.mine

import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.AuthorInfo
import com.galnevex.dalravex.data.model.MyCharacterListData
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.model.VisitorCharacterListData

/**
 * 我的页面状态 - MVI模式
 * 包含页面UI状态、数据加载状态和错误信息
 */
data class MineState(
    // 通用状态
    val isLoading: Boolean = false,
    
    // 登出相关状态
    val logoutSuccess: Boolean = false,
    val logoutError: String? = null,
    
    // 用户信息状态
    val userInfo: UserInfo? = null,
    val userInfoError: String? = null,
    
    // UI相关状态
    val isYouthModeEnabled: Boolean = false,
    val isInviteEnabled: Boolean = false,

    // 角色列表相关状态
    val isCharacterListLoading: Boolean = false,
    val characterListData: MyCharacterListData? = null,
    val characterListError: String? = null,
    val currentPage: Int = 1,
    val canLoadMore: Boolean = true,
    val isLoadingMore: Boolean = false,

    // 访客模式相关状态
    val isVisitorMode: Boolean = false,
    val visitorCharacterListData: VisitorCharacterListData? = null,
    val authorInfo: AuthorInfo? = null,

    // 分享弹窗相关状态
    val showShareDialog: Boolean = false,
    val shareCharacterId: Long = 0L
) : UiState {
    /**
     * Lists every field in declaration order, as a data class toString does, but the text opens
     * with "State(" rather than the class name. Nested objects print through their own toString.
     */
    override fun toString(): String {
        // A null logoutError or other nullable field is appended as the text "null".
        return "State(isLoading=" + isLoading + ", logoutSuccess=" + logoutSuccess + ", logoutError=" + logoutError +
            ", userInfo=" + userInfo + ", userInfoError=" + userInfoError + ", isYouthModeEnabled=" + isYouthModeEnabled +
            ", isInviteEnabled=" + isInviteEnabled + ", isCharacterListLoading=" + isCharacterListLoading +
            ", characterListData=" + characterListData + ", characterListError=" + characterListError +
            ", currentPage=" + currentPage + ", canLoadMore=" + canLoadMore + ", isLoadingMore=" + isLoadingMore +
            ", isVisitorMode=" + isVisitorMode + ", visitorCharacterListData=" + visitorCharacterListData +
            ", authorInfo=" + authorInfo + ", showShareDialog=" + showShareDialog +
            ", shareCharacterId=" + shareCharacterId + ")"
    }
}
