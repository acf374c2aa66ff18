/*
 * Turns ShareIntent actions into ShareState updates and one-shot ShareEffect events, with
 * handleAction dispatching each action to a private handler. Loading collects the repository flow
 * into the isLoading, error and shareContentResponse fields, and opening the page fills a fixed
 * list of channels. Sharing first resolves the image Uri to a file path, then calls weChatManager
 * directly for the two WeChat channels, or emits an effect for QQ and Xiaohongshu so the view does
 * the share. Their title comes from shareContentResponse, so it stays null unless loading
 * succeeded first.
 */
package com.galnevex.dalravex.ui.share

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.share.repository.ShareRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import app.metrics.WeChatManager
import com.galnevex.dalravex.utils.log.LogModule

@HiltViewModel
class ShareViewModel @Inject constructor(
    /**
     * 应用上下文
     */
    @ApplicationContext private val context: Context,

    private val weChatManager: WeChatManager,

    private val shareRepository: ShareRepository
) : BaseViewModel<ShareState, ShareIntent, ShareEffect>(ShareState()) {


    
    /**
     * 加载分享内容
     */
    private fun loadShareContent(characterId: Long) {
        viewModelScope.launch {
            // Clears any earlier error and marks loading before collection starts, so a retry does
            // not keep showing the old message.
            updateState { it.copy(isLoading = true, error = null) }

            // Failures arrive two ways: exceptions thrown by the flow, handled in catch, which
            // ends collection, and failed Result values emitted normally. Both clear isLoading and
            // use the default message when the exception has none.
            shareRepository.getShareInfo(characterId)
                .catch { e ->
                    updateState { 
                        it.copy(
                            isLoading = false,
                            error = e.message ?: "获取分享内容失败"
                        )
                    }
                }
                .collect { result ->
                    result.onSuccess { response ->
                        updateState { 
                            // The stored response is what shareImage later reads for the QQ and
                            // Xiaohongshu titles.
                            it.copy(
                                isLoading = false,
                                error = null,
                                shareContentResponse = response
                            )
                        }
                    }.onFailure { error ->
                        updateState { 
                            it.copy(
                                isLoading = false,
                                error = error.message ?: "获取分享内容失败"
                            )
                        }
                    }
                }
        }
    }
    
    /**
     * 显示分享渠道
     */
    private fun showShareChannels() {
        // One entry for each ShareChannel branch handled in shareImage; sending ShareOpened again
        // replaces the list with an identical one.
        val shareItems = listOf(
            ShareItem(ShareContract.ShareChannel.WECHAT_FRIEND, "微信好友", R.drawable.ic_share_wechat),
            ShareItem(ShareContract.ShareChannel.WECHAT_MOMENTS, "朋友圈", R.drawable.ic_share_quan),
            ShareItem(ShareContract.ShareChannel.QQ_FRIEND, "QQ好友", R.drawable.ic_share_qq),
            ShareItem(ShareContract.ShareChannel.XIAOHONGSHU, "小红书", R.drawable.ic_share_xhs)
        )
        
        updateState { it.copy(shareItems = shareItems) }
    }

    /**
     * 处理Intent
     */
    override fun handleAction(action: ShareIntent) {
        when (val intent = action) {
            is ShareIntent.LoadShareContent -> {
                loadShareContent(intent.characterId)
            }

            is ShareIntent.ShareOpened -> {
                // 页面打开时的处理逻辑
                showShareChannels()
            }

            is ShareIntent.ShareImage -> {
                // 分享图片到各个渠道
                shareImage(intent.channel, intent.imageUri)
            }
        }
    }

    
    /**
     * 分享内容到微信好友或朋友圈
     * @param imagePath 图片路径
     * @param scene 分享场景，0=微信好友，1=朋友圈
     * @return 分享结果
     */
    private fun shareToWeChat(imagePath: String?, scene: Int): Boolean {
        // Only a thrown exception sends ShareFailed. A null imagePath, or a false result from
        // weChatManager.share, just returns false, and shareImage ignores this return value.
        try {
            if (imagePath != null) {
                // 分享图片
                return weChatManager.share(
                    path = imagePath,
                    scene=scene,
                    appId = null,
                    wxMinpath = null,
                    miniProgramType = null
                )
            } 

        } catch (e: Exception) {
            LogModule.Character.error("分享图片到微信失败: ${e.message}")
            // Scene 0 maps to WECHAT_FRIEND and any other value to WECHAT_MOMENTS, so scene 1
            // reports a moments failure.
            val channel = if (scene == 0) {
                ShareContract.ShareChannel.WECHAT_FRIEND
            } else {
                ShareContract.ShareChannel.WECHAT_MOMENTS
            }
            sendEffect(ShareEffect.ShareFailed(channel, e.message ?: "分享图片失败"))
        }
        return false
    }


    /**
     * 分享图片到各个渠道
     * @param channel 分享渠道
     * @param imageUri 图片URI
     */
    private fun shareImage(channel: ShareContract.ShareChannel, imageUri: Uri) {
        try {
            // 获取实际的文件路径
            val imagePath = getImagePath(imageUri)
            // imagePath is null for schemes other than file or content, or when copying fails.
            // WeChat then shares nothing, QQ receives a null imagePath, and Xiaohongshu still gets
            // the original Uri.
            when (channel) {
                ShareContract.ShareChannel.WECHAT_FRIEND -> {
                    // 微信好友分享
                    shareToWeChat(imagePath, 0)
                }

                ShareContract.ShareChannel.WECHAT_MOMENTS -> {
                    // 朋友圈分享
                    shareToWeChat(imagePath, 1)
                }

                // No share happens here: the effect carries the data for the view to hand to QQ,
                // with targetUrl always null.
                ShareContract.ShareChannel.QQ_FRIEND -> {
                    sendEffect(
                        ShareEffect.RequestQQShare(
                            title = state.value.shareContentResponse?.title,
                            summary = "与您分享精彩内容",
                            targetUrl = null,
                            imagePath = imagePath
                        )
                    )
                }

                ShareContract.ShareChannel.XIAOHONGSHU -> {
                    sendEffect(
                        ShareEffect.RequestXhsShare(
                            title = state.value.shareContentResponse?.title,
                            content = "与您分享精彩内容",
                            imageUris = listOf(imageUri)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            LogModule.Character.error("分享图片失败: ${e.message}")
            // Reports the failure against the channel the user picked, with a default message when
            // the exception has none.
            sendEffect(ShareEffect.ShareFailed(channel, e.message ?: "分享图片失败"))
        }
    }
    
    /**
     * 获取图片的实际文件路径或处理过的路径
     */
    private fun getImagePath(uri: Uri): String? {
        // 对于File URI，直接获取路径
        if ("file" == uri.scheme) {
            // Uri.path can itself be null, which callers treat the same as an unresolved path.
            return uri.path
        }

        // 对于Content URI，需要复制到缓存目录
        if ("content" == uri.scheme) {
            try {
                // A null stream from openInputStream skips the block and ends at return null.
                // Otherwise the content is copied into the cache directory under a millisecond
                // timestamp name with a .jpg suffix, whatever the real image type.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    val cacheFile = File(context.cacheDir, "shared_image_${System.currentTimeMillis()}.jpg")
                    FileOutputStream(cacheFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                    return cacheFile.absolutePath
                }
            } catch (e: Exception) {
                LogModule.Character.error("获取文件路径失败: ${e.message}")
            }
        }

        // Reached for other schemes, a null stream, or a copy that threw after logging.
        return null
    }
}
