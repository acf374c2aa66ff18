package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.config.AppColors
import app.chat.config.AppFonts
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.AvatarSource
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.ui.components.RoundAvatar
import com.galnevex.dalravex.ui.components.RoundAvatarBorder
import com.galnevex.dalravex.utils.ClickAction

// Profile header: the avatar, the nickname, the edit action and the copyable user ID.
@Composable
private fun MineUserProfile(
    userInfo: UserInfo?,
    onEditClick: () -> Unit,
    showEditIcon: Boolean = false,
) {
    // Read here because composition locals can't be read inside the copy click lambda, which runs
    // outside composition.
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no user info the avatar gets an empty URL instead of being skipped, so the bordered
        // circle still holds its 80dp slot.
        RoundAvatar(
            avatar = AvatarSource.NetworkAvatarSource(userInfo?.avatar ?: ""),
            modifier = Modifier.size(80.dp),
            border = RoundAvatarBorder(
                width = 2.dp,
                color = AppColors.borderColor()
            )
        )
        Spacer(modifier = Modifier.width(16.dp))
        Column(horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight with fill = false lets a long nickname shrink and ellipsize so the edit
                // icon stays in the row, while a short one keeps its own width and the icon sits
                // right after it.
                Text(
                    text = userInfo?.nickname ?: "",
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 18.sp,
                        fontFamily = AppFonts.instance.fontFamily,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(0f, 1f),
                            blurRadius = 3f
                        )
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The edit icon is drawn only when showEditIcon is false, so the default of false
                // shows it.
                if (!showEditIcon) {
                    // Remembered so the same source survives recomposition; with indication null
                    // the tap shows no ripple.
                    val interactionSource = remember { MutableInteractionSource() }
                    Image(
                        painter = painterResource(AppResources.ic_mine_edit),
                        contentDescription = "编辑",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = ClickAction(onEditClick)
                            )
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null user or ID still renders the "UID: " prefix with nothing after it.
                Text(
                    text = "UID: ${userInfo?.userId ?: ""}",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(0f, 0.5f),
                            blurRadius = 1f
                        )
                    )
                )
                Spacer(modifier = Modifier.width(4.dp))
                val interactionSource = remember { MutableInteractionSource() }
                // userInfo may be null here, and copyUserId gets it as is.
                Image(
                    painter = painterResource(AppResources.ic_mine_copy),
                    contentDescription = "复制ID",
                    modifier = Modifier
                        .size(16.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = ClickAction { copyUserId(userInfo, context) }
                        )
                )
            }
        }

    }
}
