/*
 * Draws the top bar of a chat screen: a back icon, a middle area and a settings icon, all driven
 * by one ChatState plus a set of callbacks. ChatToolbar reads the state and picks the middle
 * content: RoleBadge when showFavorability is true, NormalTitle when it is false, and nothing
 * until isSessionDetailLoaded. RoleBadge passes the avatar, progress and favorability fields to
 * AvatarScope, which measures and stacks the ring, avatar, name tag and upgrade animation by hand.
 * User taps and finished animations are reported back only through the callbacks, so the caller
 * must update ChatState for anything to change.
 */
package com.galnevex.dalravex.ui.main.message.components

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppFonts
import app.chat.intent.ChatState
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.ui.components.CircularProgressBar
import com.galnevex.dalravex.ui.components.CircularProgressStartAnchor
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.WebpAnimationImage
import com.galnevex.dalravex.utils.debouncedClick
import com.galnevex.dalravex.utils.showToast

/**
 * The toolbar holds no state of its own and reads everything from ChatState; each animation flag
 * it shows is cleared only when the caller handles the matching callback. In youth mode the
 * settings tap shows a toast instead of calling onSettingClick.
 */
@Composable
fun ChatToolbar(
    state: ChatState,
    onBackClick: () -> Unit,
    onFavorabilityNameAnimEnd: () -> Unit,
    onFavorabilityUpgradeAnimFinished: () -> Unit,
    onShowRoleInfoCardClick: () -> Unit,
    onShowFavorabilityClick: () -> Unit,
    onSettingClick: () -> Unit,
    modifier: Modifier = Modifier,
    youthMode: Boolean = false
) {
    val context = LocalContext.current
    // Both side icons share this 44dp box. Because clickable comes before padding(10.dp), the
    // whole 44dp square is the touch target while the drawn image gets 24dp (44 - 2×10).
    val iconModifier = Modifier
        .size(44.dp)

    // SpaceBetween with a weighted middle Box keeps the two 44dp icons at the edges, and the
    // middle takes whatever width is left of the 54dp-high row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp)
            .background(Color.Transparent)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // indication = null turns off the ripple, so a tap gives no visual feedback.
        Image(
            painter = painterResource(AppResources.ic_common_back_white),
            contentDescription = "Back",
            modifier = iconModifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBackClick
                )
                .padding(10.dp),
            contentScale = ContentScale.Fit
        )

        // The end padding drops from 14dp to 6dp while the badge is shown, so the wider badge gets
        // 8dp more room than the plain title.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 14.dp,
                    end = if (state.showFavorability) 6.dp else 14.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Until session details have loaded, the middle area stays empty rather than flashing
            // a title or badge built from default state.
            if (state.isSessionDetailLoaded) {
                // The fully qualified name selects the top-level AnimatedVisibility rather than
                // the RowScope extension from the enclosing Row. The two AnimatedVisibility blocks
                // use opposite conditions, so one fades in while the other fades out and they
                // overlap briefly inside the Box.
                androidx.compose.animation.AnimatedVisibility(
                    visible = state.showFavorability,
                    modifier = Modifier.align(Alignment.CenterStart),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    RoleBadge(
                        avatar = state.roleAvatar,
                        roleName = state.roleName,
                        favorabilityName = state.favorabilityName,
                        positive = state.favorabilityNamePositive,
                        showFavorabilityName = state.showFavorabilityName,
                        onNameAnimEnd = onFavorabilityNameAnimEnd,
                        progress = state.favorabilityProgress,
                        rate = state.favorabilityRate,
                        rateChangeDuration = state.favorabilityRateChangeDuration,
                        showUpgradeAnim = state.showFavorabilityUpgradeAnim,
                        onUpgradeFinished = onFavorabilityUpgradeAnimFinished,
                        onFavorabilityClick = onShowFavorabilityClick,
                        onRoleInfoClick = onShowRoleInfoCardClick
                    )
                }

                androidx.compose.animation.AnimatedVisibility(
                    visible = !state.showFavorability,
                    modifier = Modifier.align(Alignment.Center),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    NormalTitle(
                        title = state.roleName,
                        onClick = onShowRoleInfoCardClick
                    )
                }
            }
        }

        Image(
            painter = painterResource(AppResources.ic_chat_nav_setting),
            contentDescription = "Settings",
            modifier = iconModifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { handleSettingClick(youthMode, context, onSettingClick) }
                )
                .padding(10.dp),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Draws a rounded pill with the avatar ring on the left, then the role name and an animated
 * favorability number. A tap on the pill reports a role-info request, and the avatar carries its
 * own click modifier that reports a favorability request. The number counts from its old value to
 * rate over rateChangeDuration milliseconds, and the icon beside it follows the sign of the value
 * shown at that moment.
 */
@Composable
private fun RoleBadge(
    avatar: String,
    roleName: String,
    favorabilityName: String,
    positive: Boolean,
    showFavorabilityName: Boolean,
    onNameAnimEnd: () -> Unit,
    progress: Float,
    rate: Int,
    rateChangeDuration: Long,
    showUpgradeAnim: Boolean,
    onUpgradeFinished: () -> Unit,
    onFavorabilityClick: () -> Unit,
    onRoleInfoClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // widthIn(min = 120.dp) gives the pill a fixed smallest size even for very short names. The
    // 22dp corner radius is half of the 44dp height, so the ends are fully round.
    // Color(0x4D000000) is black at an alpha of 0x4D out of 0xFF, about 30% opacity.
    Row(
        modifier = modifier
            .widthIn(min = 120.dp)
            .height(44.dp)
            .background(
                color = Color(0x4D000000),
                shape = RoundedCornerShape(22.dp)
            )
            .debouncedClick(500L) { runRoleInfoAction(onRoleInfoClick) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // AvatarScope gets the same 44dp as the pill height, so its progress ring touches the top
        // and bottom edges of the pill.
        AvatarScope(
            size = 44.dp,
            progress = progress,
            avatar = avatar,
            favorabilityName = favorabilityName,
            positive = positive,
            showFavorabilityName = showFavorabilityName,
            onNameAnimEnd = onNameAnimEnd,
            showUpgradeAnim = showUpgradeAnim,
            onUpgradeFinished = onUpgradeFinished,
            modifier = Modifier.debouncedClick(500L) { runUpgradeAction(onFavorabilityClick) }
        )

        Spacer(modifier = Modifier.width(10.dp))

        // weight(1f, false) lets this column shrink without forcing it to fill, so a long role
        // name ellipsizes instead of pushing out the 12dp trailing spacer.
        Column(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(1f, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = roleName,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    color = Color.White,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            Spacer(modifier = Modifier.height(3.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // 好感度值的文本在切换时，也有个数组增减动画
                val text by animateIntAsState(
                    targetValue = rate,
                    animationSpec = tween(
                        durationMillis = rateChangeDuration.toInt(),
                        easing = LinearEasing
                    )
                )
                // The icon is chosen from the animated value, not from rate, so it switches while
                // the count passes zero. Example: going from 3 to -4, the negative icon appears
                // once the shown value reaches -1.
                Image(
                    painter = painterResource(
                        if (text >= 0) AppResources.ic_favorability_rate_positive
                        else AppResources.ic_favorability_rate_negative
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 1.dp)
                        .size(12.dp)
                )

                Spacer(modifier = Modifier.width(3.dp))

                Text(
                    text = "$text",
                    style = TextStyle(
                        color = Color.White.copy(0.7f),
                        fontSize = 10.sp,
                        lineHeight = 12.sp
                    )
                )
            }
        }

        Spacer(modifier = Modifier.width(12.dp))
    }
}

/**
 * Shows the role name centred with a small expand icon after it; a tap anywhere on the full-height
 * row calls onClick, with no ripple.
 */
@Composable
private fun NormalTitle(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxHeight()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // weight(1f, fill = false) lets the text shrink only as far as needed, so a long title
        // ellipsizes and the 16dp icon stays visible. A short title keeps its natural width and
        // stays centred together with the icon.
        Text(
            text = title,
            modifier = Modifier
                .wrapContentSize(Alignment.Center)
                .weight(1f, fill = false),
            style = TextStyle(
                color = Color.White,
                fontSize = 17.sp,
                textAlign = TextAlign.Center,
                fontFamily = AppFonts.fontFamily,
                shadow = Shadow(
                    color = Color.Black,
                    offset = Offset(0f, 0.5f),
                    blurRadius = 1f
                )
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        Spacer(modifier = Modifier.width(2.dp))

        Image(
            painter = painterResource(AppResources.ic_chat_nav_profile_expand),
            contentDescription = "Expand",
            modifier = Modifier.size(16.dp),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Stacks four layers in one size×size box using SubcomposeLayout: a progress ring, a 38dp round
 * avatar, a gradient name tag along the bottom edge, and an optional upgrade animation that spills
 * outside the box. Each slot is subcomposed under its own key and only its first measurable is
 * used. The ring eases to a new progress over 500ms. onNameAnimEnd fires when the name tag leaves
 * composition, and onUpgradeFinished comes from the WebP animation.
 */
@Composable
private fun AvatarScope(
    size: Dp,
    progress: Float,
    avatar: String,
    favorabilityName: String,
    positive: Boolean,
    showFavorabilityName: Boolean,
    onNameAnimEnd: () -> Unit,
    showUpgradeAnim: Boolean,
    onUpgradeFinished: () -> Unit,
    modifier: Modifier = Modifier
) {
    SubcomposeLayout(modifier = modifier) { constraints ->
        val circularProgressConstraints = Constraints(
            minWidth = size.roundToPx(),
            maxWidth = size.roundToPx(),
            minHeight = size.roundToPx(),
            maxHeight = size.roundToPx()
        )
        val circularProgress = subcompose("circularProgress") {
            val value by animateFloatAsState(
                targetValue = progress,
                animationSpec = tween(500)
            )
            CircularProgressBar(
                startAnchor = CircularProgressStartAnchor.BOTTOM,
                progress = value
            )
        }[0].measure(circularProgressConstraints)

        val avatarSize = 38.dp.roundToPx()
        val avatarConstraints = Constraints(
            minWidth = avatarSize,
            maxWidth = avatarSize,
            minHeight = avatarSize,
            maxHeight = avatarSize
        )
        // The avatar is forced to 38dp. With size 44dp it sits (44 - 38) / 2 = 3dp inside the ring
        // on every side.
        val avatar = subcompose("avatar") {
            RoundAvatar(
                source = AvatarSource.Network(avatar)
            )
        }[0].measure(avatarConstraints)

        // Positive favorability gets a pink-to-purple gradient behind the name tag, and negative
        // gets a grey-blue-to-blue one.
        val textGradientColors =
            if (positive) listOf(Color(0xFFF365F3), Color(0xFFAA64F7))
            else listOf(Color(0xFF81A8B5), Color(0xFF6382D7))
        // The tag is measured with no limits, so it keeps its natural width and may be wider than
        // the avatar box.
        val textConstraints = Constraints(
            minWidth = 0,
            maxWidth = Int.MAX_VALUE,
            minHeight = 0,
            maxHeight = Int.MAX_VALUE
        )
        val text = subcompose("text") {
            Box(contentAlignment = Alignment.TopStart) {
                AnimatedVisibility(
                    visible = showFavorabilityName,
                    enter = expandHorizontally(
                        animationSpec = tween(200, easing = LinearEasing),
                        expandFrom = Alignment.CenterHorizontally
                    ),
                    exit = shrinkHorizontally(
                        animationSpec = tween(200, easing = LinearEasing),
                        shrinkTowards = Alignment.CenterHorizontally
                    )
                ) {
                    // transition is the AnimatedVisibilityScope transition, which stays the same
                    // for the whole visible span. The effect is disposed only when the content
                    // leaves composition, which happens after the shrink exit ends, so
                    // onNameAnimEnd reports that hiding has finished.
                    DisposableEffect(transition) {
                        onDispose { onNameAnimEnd() }
                    }
                    Text(
                        modifier = Modifier
                            .background(
                                brush = Brush.horizontalGradient(
                                    textGradientColors
                                ),
                                shape = RoundedCornerShape(13.dp)
                            )
                            .padding(horizontal = 4.dp)
                            .align(Alignment.Center),
                        text = favorabilityName,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 9.sp,
                            lineHeight = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }
        }[0].measure(textConstraints)

        // The upgrade slot is subcomposed only while showUpgradeAnim is true. When the flag turns
        // false the slot is no longer requested, so the animation leaves composition.
        val upgrade = if (showUpgradeAnim) {
            val upgradeConstraints = Constraints(
                minWidth = 50.dp.roundToPx(),
                maxWidth = 50.dp.roundToPx(),
                minHeight = 60.dp.roundToPx(),
                maxHeight = 60.dp.roundToPx()
            )
            subcompose("upgrade") {
                val contentDescription = "Favorability upgrade animation"
                WebpAnimationImage(
                    resId = AppResources.anim_favorability_upgrade,
                    playing = showUpgradeAnim,
                    contentDescription = contentDescription,
                    repeatCount = 0,
                    onAnimationEnd = onUpgradeFinished
                )
            }[0].measure(upgradeConstraints)
        } else {
            null
        }

        // The reported size is size×size only. The tag and the upgrade image can overflow it, and
        // the pill’s clipping-free background lets them draw outside it.
        layout(width = size.roundToPx(), height = size.roundToPx()) {
            circularProgress.place(
                x = (size.roundToPx() - circularProgress.width) / 2,
                y = (size.roundToPx() - circularProgress.height) / 2
            )

            avatar.place(
                x = (size.roundToPx() - avatar.width) / 2,
                y = (size.roundToPx() - avatar.height) / 2
            )

            // The tag is centred horizontally and its bottom sits on the box’s bottom edge.
            // Example: a 60px-wide tag in a 44px box gets x = (44 - 60) / 2 = -8, so it overhangs
            // 8px on each side.
            text.place(
                x = (size.roundToPx() - text.width) / 2,
                y = size.roundToPx() - text.height
            )

            // The 50×60dp animation is placed at (-3dp, -12dp), so with size 44dp it spans x from
            // -3 to 47 and y from -12 to 48 dp. It is placed last, so it draws above the avatar
            // and the tag.
            upgrade?.place(
                x = -3.dp.roundToPx(),
                y = -12.dp.roundToPx()
            )
        }
    }
}

/**
 * The callback is called only when youth mode is off. Otherwise a toast is shown and the tap goes
 * no further.
 */
private fun handleSettingClick(
    isYouthMode: Boolean,
    context: Context,
    onSettingClick: () -> Unit
) {
    if (isYouthMode) {
        showToast(context, "青少年模式下不可使用此功能")
    } else {
        onSettingClick()
    }
}

/**
 * Calls the given callback directly and adds nothing else.
 */
private fun runRoleInfoAction(action: () -> Unit) {
    action()
}

/**
 * Calls the given callback directly, in the same way runRoleInfoAction does.
 */
private fun runUpgradeAction(action: () -> Unit) {
    action()
}


/**
 * Renders the toolbar with a ChatState that sets only roleName and no-op callbacks. The other
 * fields keep their defaults, so the middle content depends on the default of
 * isSessionDetailLoaded.
 */
@Composable
@Preview
fun PreviewChatToolbar() {
    ChatToolbar(
        state = ChatState(roleName = "桑延"),
        onBackClick = {},
        onFavorabilityNameAnimEnd = {},
        onFavorabilityUpgradeAnimFinished = {},
        onShowRoleInfoCardClick = {},
        onShowFavorabilityClick = {},
        onSettingClick = {}
    )
}
