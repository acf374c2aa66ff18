/*
 * Holds the whole UI state of a chat screen as one immutable value: page loading flags, the
 * character header with favorability level and progress, the input box and message-edit fields,
 * the message list with paging flags, the inspiration and more panels under the input, dialog
 * visibility flags, user and model info, youth mode, the heart animation and the interaction
 * switch. Since every field is a val with a default, ChatState() alone is a complete starting
 * state.
 */
package app.chat.intent

import androidx.compose.ui.graphics.Color
import app.data.mapper.Gender
import com.galnevex.dalravex.architecture.ArchitectureMarkerThree
import com.galnevex.dalravex.ui.main.message.contract.ChatContract.HeartAnimationState

/**
 * Defaults describe the screen before any data arrives: loading is true while isDataLoaded and
 * isSessionDetailLoaded are false, ids are 0L and lists are empty, except inspirationReplies,
 * which defaults to null and so can be told apart from an empty list. Being a data class, two
 * states with equal fields compare equal, and copy() replaces only the fields it is given.
 */
data class ChatState(
    // 页面加载状态
    val loading: Boolean = true,
    val isDataLoaded: Boolean = false,
    val isSessionDetailLoaded: Boolean = false,  // 会话详情加载完成标志

    // Header 背景与好感度以及标题
    val characterId: Long = 0L,
    val characterDeleted: Boolean = false,
    val bgUrl: String = "",
    val dominantColor: Color = Color(0xFF272D4C),
    val showFavorability: Boolean = false,
    val roleName: String = "",
    val roleAvatar: String = "",
    val favorabilityName: String = "",  // 亲密度Level名字
    val favorabilityNamePositive: Boolean = true,  // 亲密度名字是否正向
    val showFavorabilityName: Boolean = true,  // 是否显示亲密度名字
    val favorabilityProgress: Float = 0f,
    val favorabilityRate: Int = 0,  // 亲密度数值
    val favorabilityRateChangeDuration: Long = 0L,

    // 亲密度升级动画
    val showFavorabilityUpgradeAnim: Boolean = false,
    // 输入框
    val chatInputText: String = "",
    val chatInputFocused: Boolean = false,
    val chatInputDisabled: Boolean = false,
    val editMsgId: Long = 0L,
    val editMsgContent: String = "",
    val editMsgVisible: Boolean = false,
    // 聊天消息展示
    val isLoadingPreviousMsg: Boolean = false,
    val chatMessagesHasMore: Boolean = false,
    val chatMessages: List<ChatMessageData> = emptyList(),
    // 输入框下方: 灵感
    val inspirationSelected: Boolean = false,
    val inspirationLoading: Boolean = false,
    val inspirationLoadFailed: Boolean = false,
    val inspirationList: List<ChatRecommendPromptComponent> = emptyList(),
    // 输入框下方: 更多
    val moreSelected: Boolean = false,
    val moreMenus: List<ChatMoreMenuId> = emptyList(),
    val showMoreUnreadFlag: Boolean = false,
    // 充值引导弹窗
    val showChargeDialog: Boolean = false,
    // 新对话确认框
    val showNewChatDialog: Boolean = false,
    // 重新发送消息确认框
    val showResendMsgConfirmDialog: Boolean = false,
    val resendMsgLocalId: Long = 0L,
    val resendMsgContent: String = "",

    // 推荐的回复列表
    val inspirationReplies: List<String>? = null,

    // 基本信息
    val userId: Long = 0L,
    val identifyId: Long = 0L,
    val userName: String = "",
    val userGender: Gender = Gender.Unknown,
    val userIdentityDesc: String? = null,
    val llmId: Int = 0,
    val llmModelName: String = "",
    val fullScreenChat: Boolean = false,

    // 防沉迷模式开关（true=防沉迷模式，false=非防沉迷模式）
    val isYouthModeEnabled: Boolean = false,

    // 分享弹窗
    val showShareDialog: Boolean = false,

    // 爱心特效动画状态
    val heartAnimationState: HeartAnimationState = HeartAnimationState.HIDDEN,

    // 互动开关
    val showInteractionSwitch: Boolean = false,
    val interactionEnabled: Boolean = false
) : ArchitectureMarkerThree
