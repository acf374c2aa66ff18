/*
 * Defines the closed set of actions a chat screen can dispatch as one sealed hierarchy, so a
 * `when` over `ChatIntent` can be checked for exhaustiveness by the compiler. Actions that carry
 * no data are singleton objects, and the rest are data classes holding the values they need, such
 * as message ids, text, colours or visibility flags.
 */
package app.chat.intent

import androidx.compose.ui.graphics.Color
import app.data.mapper.Gender
import com.galnevex.dalravex.architecture.ArchitectureMarkerTwo

sealed class ChatIntent: ArchitectureMarkerTwo {
    /**
     * `EmptyAction` and `PlainAction` are plain objects, not data objects, so their `toString`
     * prints the class name with a hash code instead of the bare name. Equality still holds
     * because each is a single instance.
     */
    object EmptyAction: ChatIntent()

    object PlainAction: ChatIntent()

    //聊天内容相关
    data object ReqSessionDetail: ChatIntent()

    data object LoadPreviousMsg: ChatIntent()

    data class ChatInputText(val newText: String) : ChatIntent()

    data class ChatInputFocused(val focused: Boolean) : ChatIntent()

    data class SendMessage(val firstMsg : Boolean) : ChatIntent()

    data class ApplyInspiration(val content: String, val fromPanel: Boolean) : ChatIntent()

    data class SelectInspiration(val lastMsgId: Long) : ChatIntent()

    data object HideInspiration: ChatIntent()

    data class EditInspiration(val content: String) : ChatIntent()


    data class ReqInspiration(val lastMsgId: Long) : ChatIntent()

    data object SelectMore : ChatIntent()

    data object HideMore : ChatIntent()

    data class InteractionEnabled(val enabled: Boolean) : ChatIntent()

    data class RetrySendMsg(val localMsgId: Long, val content: String) : ChatIntent()

    data object RetrySendMsgConfirm: ChatIntent()

    data class ChargeDialogVisible(val show: Boolean) : ChatIntent()

    data class ShareDialogVisible(val visible: Boolean) : ChatIntent()

    data class EditMsgVisible(val show: Boolean) : ChatIntent()

    data class EditMsg(val msgId: Long, val content: String) : ChatIntent()

    data class DominantColor(val dominantColor: Color) : ChatIntent()

    data class EditMsgTextChanged(val newText: String) : ChatIntent()

    data class NewChatDialogVisible(val show: Boolean) : ChatIntent()

    data object TryCreateNewChat : ChatIntent()

    data object CreateNewChat: ChatIntent()

    data class FullScreenChat(val fullScreen: Boolean) : ChatIntent()

    data class RetrySendMsgConfirmDialogVisible(val show: Boolean) : ChatIntent()

    /**
     * `LikeMessage` and `DislikeMessage` have the same fields, but as separate data classes they
     * are never equal, even with equal values.
     */
    data class LikeMessage(val msgId: Long, val confirm: Boolean) : ChatIntent()
    data class DislikeMessage(val msgId: Long, val confirm: Boolean) : ChatIntent()
    data object EditMsgConfirm : ChatIntent()
    /**
     * All three ids are `Long`, so swapping two arguments still compiles without notice.
     */
    data class RefreshAiMessage(val requestId: Long,val msgId: Long, val relationId: Long) : ChatIntent()

    data object OpenLLMModelScreen : ChatIntent()

    /**
     * `desc` is the only nullable field in the hierarchy.
     */
    data class UpdateIdentity(val name: String, val gender: Gender, val desc: String?) : ChatIntent()

    data class UpdateLLMModel(val modelId: String, val modelName: String) : ChatIntent()

    data object ShowFavorabilityDialog : ChatIntent()

    data object OnFavorabilityNameAnimEnd : ChatIntent()

    data object HideFavorabilityUpgradeAnim : ChatIntent()
}
