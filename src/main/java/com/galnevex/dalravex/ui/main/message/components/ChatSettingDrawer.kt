/*
 * Renders the chat-settings drawer as one stateless composable: a full-screen column over a
 * cropped blurred background holds a title bar, three rounded setting cards built with
 * CommonSettingList, and a gradient "new chat" button pinned to the bottom. Every value shown
 * comes in as a parameter and every user action goes out through a callback, so the caller owns
 * all state and must recompose with new values for a switch or label to change. A preview
 * composable feeds it sample data.
 */
package com.galnevex.dalravex.ui.main.message.components

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppFonts
import app.data.mapper.Gender
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.CommonSettingList
import com.galnevex.dalravex.ui.components.NavigationItem
import com.galnevex.dalravex.utils.OnClickWrapper
import com.galnevex.dalravex.utils.orDefault
import com.galnevex.dalravex.utils.showToast

/**
 * Defaulted parameters let callers omit optional rows. roleName may be null,
 * showInteractionSetting adds a third switch row, and isYouthMode turns the bottom button into a
 * toast instead of a new-chat action.
 */
@Composable
fun ChatSettingDrawer(
    userName: String,
    userGender: Gender,
    roleName: String? = null,
    llmModelName: String = "",
    isFullScreenChat: Boolean,
    showInteractionSetting: Boolean = false,
    isInteractionChecked: Boolean = false,
    isYouthMode: Boolean = false,
    onClose: () -> Unit,
    onRoleClick: () -> Unit,
    onLLMModelClick: () -> Unit,
    onFullScreenChatChanged: (Boolean) -> Unit,
    onInteractionChanged: (Boolean) -> Unit = {},
    onShareClick: () -> Unit,
    onNewChatClick: () -> Unit,
) {
    // The context is read here during composition because the click lambda below runs later,
    // outside composition, where LocalContext cannot be read; it is only used to show the
    // youth-mode toast.
    val context = LocalContext.current
    // ARGB alpha 0xB3 is 179 of 255, about 70% opaque, so the blurred background shows faintly
    // through the first two cards; the "other" card uses solid white instead.
    val cardBg = Color(0xB3FFFFFF)
    // Everything inside is forced to left-to-right, so Start alignments and row order stay the
    // same even under a right-to-left locale.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr
    ) {
        // fillMaxSize is what gives the weighted Spacer further down free height to absorb, which
        // is how the button ends up at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painter = painterResource(AppResources.bg_common_blur),
                    contentScale = ContentScale.Crop
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //标题栏
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(54.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The title is centred in a 54dp bar that sits below the status-bar inset, because
                // statusBarsPadding is applied before the fixed height.
                Text(
                    text = "聊天设置",
                    modifier = Modifier.align(Alignment.Center),
                    style = TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = AppFonts.fontFamily
                    )
                )
            }

            // The 14dp side inset covers only the three cards; the bottom button sits outside this
            // Column and applies its own matching 14dp padding.
            Column(
                modifier = Modifier.padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(11.dp))
                Text(
                    text = "我的身份设定",
                    color = Color(0xFF333333),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A single custom row with a fixed 68dp height holds the two-line identity block,
                // and tapping anywhere in the row calls onRoleClick.
                CommonSettingList(
                    listOf(
                        NavigationItem.NavigationCustomItem(
                            content = {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // The row holds the name and an optional gender icon side by
                                    // side.
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // weight(1f, false) with fill off lets the name take only
                                        // the width it needs, up to what is left. A short name
                                        // keeps the icon right beside it, while a long one is cut
                                        // with an ellipsis instead of pushing the icon out of the
                                        // row.
                                        Text(
                                            text = userName,
                                            modifier = Modifier.weight(1f, false),
                                            style = TextStyle(color = Color(0xFF111111), fontSize = 14.sp),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                        // With Gender.Unknown both the 2dp gap and the icon are
                                        // left out, so the name stands alone; otherwise the
                                        // gender's strokeIcon is drawn at 18dp, and its label is
                                        // given as the content description.
                                        if (userGender != Gender.Unknown) {
                                            Spacer(modifier = Modifier.width(2.dp))
                                            Image(
                                                painter = painterResource(userGender.strokeIcon),
                                                contentDescription = userGender.label,
                                                modifier = Modifier.size(18.dp)
                                            )
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(2.dp))
                                    // orDefault chooses between roleName and the fallback
                                    // sentence. The 0x4D alpha (77 of 255, about 30%) and 11sp
                                    // size make this line read as a faint one-line caption under
                                    // the name.
                                    Text(
                                        text = orDefault(roleName, "暂时还没有设定角色对我的身份认知"),
                                        style = TextStyle(color = Color(0x4D111111), fontSize = 11.sp),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            },
                            fixHeight = 68.dp,
                            onClick = { onRoleClick() }
                        )
                    ),
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(cardBg)
                )
                Spacer(modifier = Modifier.height(25.dp))
                Text(
                    text = "对话设置",
                    color = Color(0xFF333333),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // buildList builds the rows in order: model, then full-screen, then interaction.
                // The list has two rows when showInteractionSetting is false and three when it is
                // true.
                CommonSettingList(
                    items = buildList {
                        this.add(
                            NavigationItem.NavigationTextItem(
                                title = "聊天模型",
                                description = llmModelName,
                                fixHeight = 44.dp,
                                onClick = { onLLMModelClick() }
                            )
                        )
                        // The switch only shows isFullScreenChat and forwards toggles. It moves
                        // only after the caller passes the new value back in on recomposition.
                        this.add(
                            NavigationItem.NavigationSwitchItem(
                                title = "全屏对话",
                                checked = isFullScreenChat,
                                fixHeight = 44.dp,
                                onCheckedChange = { onFullScreenChatChanged(it) }
                            )
                        )
                        // This row appears only when showInteractionSetting is true; its toggles
                        // go to onInteractionChanged, which defaults to doing nothing.
                        if (showInteractionSetting) {
                            this.add(
                                NavigationItem.NavigationSwitchItem(
                                    title = "互动设置",
                                    checked = isInteractionChecked,
                                    fixHeight = 44.dp,
                                    onCheckedChange = { onInteractionChanged(it) }
                                )
                            )
                        }
                    },
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(cardBg)
                )

                Spacer(modifier = Modifier.height(25.dp))
                Text(
                    text = "其它",
                    color = Color(0xFF333333),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The "other" card holds one share row, on solid white rather than the translucent
                // cardBg.
                CommonSettingList(
                    listOf(
                        NavigationItem.NavigationTextItem(
                            title = "分享",
                            fixHeight = 44.dp,
                            onClick = { onShareClick() }
                        )
                    ),
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White)
                )
            }

            // Inside the fillMaxSize Column this weighted spacer takes all leftover height. That
            // pushes the button and the 70dp bottom gap to the bottom edge, whatever the number of
            // setting rows above.
            Spacer(modifier = Modifier.weight(1f))
            // Modifier order matters here. Padding comes before background and clickable, so the
            // gradient and the touch area both sit inside the 14dp inset, and the 18dp corners on
            // a 36dp height give a full pill shape.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(36.dp)
                    .padding(horizontal = 14.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            listOf(
                                Color(0xFF7368FF), Color(0xFF4488FF)
                            )
                        ),
                        shape = RoundedCornerShape(18.dp)
                    )
                    .align(Alignment.CenterHorizontally)
                    // no ripple; the click goes through the app's click wrapper
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = OnClickWrapper {
                            // In youth mode the tap only shows a toast and onNewChatClick is never
                            // called; otherwise the callback runs directly.
                            if (isYouthMode) {
                                context.showToast("青少年模式下不可使用此功能")
                            } else {
                                onNewChatClick()
                            }
                        }
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The label is centred in the pill, even though the Box's contentAlignment is
                // TopStart, because align(Center) on the child overrides it.
                Text(
                    text = "开启新对话",
                    modifier = Modifier.align(Alignment.Center),
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
            // This fixed 70dp gap is measured after the weighted spacer, so the button always sits
            // 70dp above the bottom of the drawer.
            Spacer(modifier = Modifier.height(70.dp))

        }
    }

}

/**
 * The preview uses Gender.Unknown, so no gender icon is drawn. It leaves roleName unset, so the
 * fallback caption is shown, and it enables the interaction row so all three dialogue rows appear.
 */
@Preview
@Composable
fun PreviewChatSettingDrawer() {
    ChatSettingDrawer(
        userName = "小屿12345",
        userGender = Gender.Unknown,
        llmModelName = "DeepSeek V3",
        isFullScreenChat = true,
        showInteractionSetting = true,
        isYouthMode = false,
        onClose = {},
        onRoleClick = {},
        onLLMModelClick = {},
        onFullScreenChatChanged = {},
        onShareClick = {},
        onNewChatClick = {},
    )
}
