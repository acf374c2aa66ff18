/*
 * Shows a full-screen dimmed share overlay for one character. ShareScreen drives a ShareViewModel
 * through MviScreen: it sends ShareOpened and LoadShareContent, then renders an error panel, a
 * loading panel or the share card depending on state. The card, ShareCardContent, is hosted in a
 * ComposeView inside an AndroidView, so a real View exists that ShareImageSaver can turn into an
 * image URI. Tapping a channel from state.shareItems saves that view, sends ShareIntent.ShareImage
 * with the channel and URI, and closes the overlay. The view model answers with ShareEffect
 * values, which the onEffect handler turns into XhsShareUtils or QqShareUtils calls or toasts.
 */
package com.galnevex.dalravex.ui.share

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.ShareContentResponse
import com.galnevex.dalravex.ui.components.CoilCacheAsyncImage
import com.galnevex.dalravex.ui.components.TagsRow
import com.galnevex.dalravex.utils.QqShareUtils
import com.galnevex.dalravex.utils.XhsShareUtils
import com.galnevex.dalravex.utils.findActivity
import com.galnevex.dalravex.utils.showShortToast
import com.galnevex.dalravex.R
import app.chat.config.AppColors
import emptystate.ErrorStateComponent
import emptystate.LoadingStateComponent

/**
 * Renders the shareable card: a cropped 2:3 character image with a bottom gradient overlay holding
 * name, tags, description and author, then a footer row with the logo, a download hint and the QR
 * code. A null response leaves only the white column and its 10dp padding, so the card collapses
 * to 20dp of height.
 */
@Composable
fun ShareCardContent(shareContentResponse: ShareContentResponse?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        shareContentResponse?.let { data ->
            Box(
                contentAlignment = Alignment.BottomStart
            ) {
                // The image fills the card width and takes its height from the 2:3 ratio, so a
                // 300dp-wide card gives a 450dp-tall image whatever the source size; Crop trims
                // whatever does not fit that frame.
                CoilCacheAsyncImage(
                    imageUrl = data.characterImage,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f / 3f),
                    scale = ContentScale.Crop,
                    contentDescription = data.name
                )
                // The outer Box aligns its children BottomStart, so this overlay sits at the
                // bottom of the image and is only as tall as its text column. An endY of positive
                // infinity makes the gradient span the whole overlay height, from transparent at
                // its top edge to 64% black at its bottom.
                Box(
                    modifier = Modifier
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.64f)
                                ),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY
                            )
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .padding(start = 10.dp, top = 24.dp, end = 10.dp, bottom = 10.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        androidx.compose.material3.Text(
                            text = data.name,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Medium
                            ),
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The tag row is skipped for an empty list, but the spacers on both sides
                        // of it stay, so the gap between name and description becomes 8dp plus
                        // 6dp, 14dp.
                        if (data.tagList.isNotEmpty()) {
                            TagsRow(
                                tags = data.tagList,
                                textColor = AppColors.tagTextColor(),
                                backgroundColor = AppColors.tagBackground(),
                                tagHeight = 16.dp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.height(16.dp)
                            )
                        }

                        Spacer(modifier = Modifier.height(6.dp))
                        androidx.compose.material3.Text(
                            text = data.description,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            ),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        androidx.compose.material3.Text(
                            text = data.author.toString(),
                            style = TextStyle(
                                color = AppColors.authorTextColor(),
                                fontSize = 14.sp
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_share_logo),
                    contentDescription = "",
                )
                // The weighted spacer takes all leftover row width. This pushes the hint text and
                // the QR code to the end edge while the logo stays at the start.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                )
                androidx.compose.material3.Text(
                    text = "扫描二维码\n下载APP",
                    modifier = Modifier.padding(top = 2.dp),
                    style = TextStyle(
                        color = AppColors.hintTextColor(),
                        fontSize = 14.sp
                    ),
                    lineHeight = 24.sp,
                    textAlign = TextAlign.End
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The QR code loads from data.downloadQrCode into a fixed 64dp square, 8dp to the
                // right of the end-aligned two-line hint.
                CoilCacheAsyncImage(
                    imageUrl = data.downloadQrCode,
                    modifier = Modifier.size(64.dp),
                    contentDescription = ""
                )
            }
        }
    }
}

/**
 * Renders one share target as a tappable 56dp circular slot holding a 48dp icon, which leaves 4dp
 * on each side, with its title in white below. A null indication with a remembered interaction
 * source makes the tap show no ripple.
 */
@Composable
private fun ShareChannelItem(
    title: String,
    iconResId: Int,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                onClick()
            }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(shape = CircleShape)
                .background(Color.Transparent),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = iconResId),
                contentDescription = title,
                modifier = Modifier.size(48.dp)
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        androidx.compose.material3.Text(
            text = title,
            style = TextStyle(
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        )
    }
}

/**
 * Hosts the share overlay for characterId, which defaults to 0L, with the view model supplied
 * through Hilt. onDismiss closes the overlay; it is called after every channel tap and by the
 * close icon.
 */
@Composable
fun ShareScreen(
    characterId: Long = 0L,
    onDismiss: () -> Unit,
    model: ShareViewModel = hiltViewModel()
) {
    // The context read here is reused by the effect handler and the click lambdas for toasts,
    // Activity lookup and image saving.
    val context = LocalContext.current
    // 使用AndroidView包装ComposeView来渲染ShareCardContent用于截图
    var composeViewRef by remember { mutableStateOf<ComposeView?>(null) }

    // Effects are one-shot events from the view model. Every branch here ends in a toast, or in a
    // call to a share utility whose callback reports success or failure.
    MviScreen(
        viewModel = model,
        onEffect = { effect ->
            when (effect) {
                is ShareEffect.ShareFailed -> {
                    showShortToast(context, "${effect.reason}")
                }
                is ShareEffect.RequestXhsShare -> {
                    // 处理小红书分享
                    val activity = context.findActivity()
                    // findActivity returns a nullable Activity. The share utilities are only
                    // called with a non-null one; in the null case the handler only shows a
                    // failure toast.
                    if (activity != null) {
                        // The callback receives a success flag and a message, and on failure that
                        // message is shown as a toast.
                        XhsShareUtils.shareNote(
                            context = activity,
                            title = effect.title,
                            content = effect.content,
                            imageUris = effect.imageUris
                        ) { success, message ->
                            if (success) {
                                showShortToast(context, "")
                            } else {
                                showShortToast(context, "${message}")
                            }
                        }
                    } else {
                        showShortToast(context, "分享失败: 无法获取Activity上下文")
                    }
                }
                is ShareEffect.RequestQQShare -> {
                    // 处理QQ分享
                    val activity = context.findActivity()
                    if (activity != null) {
                        val imagePath = effect.imagePath
                        // The QQ path needs a local image path from the effect; without one, no
                        // share call is made.
                        if (imagePath != null) {
                            QqShareUtils.shareImage(activity, imagePath) { success, message ->
                                if (success) {
                                    showShortToast(context, "")
                                } else {
                                    showShortToast(context, "${message}")
                                }
                            }
                        } else {
                            showShortToast(context, "")
                        }
                    } else {
                        showShortToast(context, "分享失败: 无法获取Activity上下文")
                    }
                }
            }
        }
    ) { state, sendIntent ->
        LaunchedEffect(Unit) {
            // Keyed on Unit, this block runs when the screen enters composition and not on later
            // recompositions, so ShareOpened goes out before the first LoadShareContent and
            // neither is resent.
            sendIntent(ShareIntent.ShareOpened)
            sendIntent(ShareIntent.LoadShareContent(characterId))
        }
        // The 85% black backdrop fills the screen and stacks the card, the channel row and the
        // close icon, centred vertically.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f))
                // 拦截背景点击,避免穿透
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The 38dp horizontal padding makes the card the screen width minus 76dp. The 400dp
            // error and loading panels use the same width.
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 38.dp),
                contentAlignment = Alignment.TopStart) {

                // An error takes precedence over loading and content. It shows in a white panel
                // whose retry resends only LoadShareContent, with the same characterId.
                state.error?.let { err ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(400.dp)
                            .background(Color.White),
                        contentAlignment = Alignment.Center
                    ) {
                        ErrorStateComponent(
                            modifier = Modifier.padding(vertical = 80.dp),
                            title = "",
                            message = err,
                            onRetry = {
                                sendIntent(ShareIntent.LoadShareContent(characterId))
                            }
                        )
                    }
                } ?: run {
                    // The loading panel appears only while nothing has loaded yet, so a reload
                    // that keeps an earlier response keeps showing the card. If loading ends with
                    // no response and no error, the else branch still builds the card, which then
                    // renders empty.
                    if (state.isLoading && state.shareContentResponse == null) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(400.dp)
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            LoadingStateComponent(
                                modifier = Modifier.padding(vertical = 80.dp),
                                text = "加载分享内容中",
                            )
                        }
                    } else {
                        // 使用AndroidView包装ComposeView来渲染ShareCardContent
                        AndroidView(
                            factory = { ctx ->
                                FrameLayout(ctx).apply {
                                    // MATCH_PARENT width with WRAP_CONTENT height lets the wrapper
                                    // take the full card width and grow to the card's measured
                                    // height.
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    
                                    // A separate ComposeView makes the card a plain Android View
                                    // that ShareImageSaver.saveViewAsImage can accept. The content
                                    // set here keeps the state captured when the factory first
                                    // runs.
                                    val composeView = ComposeView(ctx).apply {
                                        layoutParams = ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                        setContent {
                                            ShareCardContent(shareContentResponse = state.shareContentResponse)
                                        }
                                    }
                                    
                                    // Storing the view in remembered state lets the update block
                                    // and the channel click handler reach the same instance.
                                    // AndroidView runs its factory once per view instance, not on
                                    // every recomposition.
                                    composeViewRef = composeView
                                    addView(composeView)
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            update = { frameLayout ->
                                // 当状态改变时更新ComposeView的内容
                                composeViewRef?.setContent {
                                    // Without this second setContent, the card would keep the
                                    // response it was created with, for example null if the view
                                    // first appeared before data arrived.
                                    ShareCardContent(shareContentResponse = state.shareContentResponse)
                                }
                            }
                        )
                    }
                }

            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 32.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                // Builds one item per entry in state.shareItems, spaced by SpaceAround. Each
                // item's channel is passed along in the ShareImage intent.
                state.shareItems.forEach { item ->
                    ShareChannelItem(
                        title = item.title,
                        iconResId = item.iconResId,
                        onClick = {
                            // 将composeView转换为bitmap并调起相应分享
                            val composeView = composeViewRef
                            if (state.shareContentResponse != null && composeView != null) {
                                // The image is taken from the ComposeView at tap time, so it
                                // matches what the card currently shows. A null URI sends no
                                // intent, and onDismiss still runs afterwards, as it also does
                                // when the content or the view is missing.
                                val imageUri = ShareImageSaver.saveViewAsImage(context, composeView)
                                imageUri?.let { uri ->
                                    sendIntent(ShareIntent.ShareImage(item.channel, uri))
                                }
                            }
                            // 调用页面关闭回调
                            onDismiss()
                        }
                    )
                }
            }

            // The close icon, centred below the channel row, only calls onDismiss; like the
            // channel items, it shows no ripple when tapped.
            Image(
                painter = painterResource(id = R.drawable.ic_share_close),
                contentDescription = "",
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.CenterHorizontally)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // 调用页面关闭回调
                        onDismiss()
                    }
            )
        }
    }
}
