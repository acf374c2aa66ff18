/*
 * Renders a vertical settings list from NavigationItem entries, picking a row layout for each
 * entry by its subtype. Navigation rows are clickable, end in a grey arrow and may show a one-line
 * description; switch rows put a Switch at the end instead. Text entries go through the
 * title/subtitle overload, which builds a content lambda and hands it to the content-based
 * NavigationSettingItem, so text and custom entries share one layout. Each row uses fixHeight when
 * it is given and otherwise a 44dp minimum height, and a 1dp line separates neighbouring rows. The
 * previews pass sample lists with no-op handlers and supply the background through the modifier,
 * because the list draws none of its own.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources

/**
 * Every row here has a fixed 56dp height, so the rows stay equal whatever their text measures.
 */
@Preview(
    showBackground = true, name = "设置", backgroundColor = 0xFFF4F4F4
)
@Composable
private fun AppSettingOtherPreview() {
    CommonSettingList(
        items = listOf(
            NavigationItem.NavigationTextItem(
                title = "青少年模式",
                fixHeight = 56.dp,
                onClick = ::onYouthModeClick,
            ),
            NavigationItem.NavigationTextItem(
                title = "帮助与反馈",
                fixHeight = 56.dp,
                onClick = ::onHelpFeedbackClick
            ),
            NavigationItem.NavigationTextItem(
                title = "用户协议", fixHeight = 56.dp, onClick = ::onUserAgreementClick
            ),
        ),
        modifier = Modifier.background(Color.White)
    )
}

/**
 * Empty handlers exist only so the preview items have function references to bind.
 */
private fun onYouthModeClick() {}

private fun onHelpFeedbackClick() {}

private fun onUserAgreementClick() {}

@Preview(
    showBackground = true, name = "对话设置", backgroundColor = 0xFFF4F4F4
)
@Composable
private fun ChatSettingConversionPreview() {
    // The long description shows the truncation path, where the description ellipsizes so the
    // arrow stays visible. One switch row carries a subtitle and the other does not. Clip comes
    // before background so the white fill takes the rounded corners.
    CommonSettingList(
        items = listOf(
            NavigationItem.NavigationTextItem(
                title = "聊天模型",
                onClick = ::onChatModelClick,
                description = "DeepSeek V3 - DeepSeek V3 - DeepSeek V3 - DeepSeek V3",
            ),
            NavigationItem.NavigationSwitchItem(
                title = "全屏对话",
                checked = false,
                onCheckedChange = ::onFullScreenChatChanged,
            ),
            NavigationItem.NavigationSwitchItem(
                title = "强制使用本地配置",
                checked = false,
                onCheckedChange = ::onForceLocalConfigChanged,
                subTitle = "仅开启时生效",
            )
        ),
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
    )
}

@Preview(
    showBackground = true, name = "其他", backgroundColor = 0xFFF4F4F4
)
@Composable
private fun ChatSettingOtherPreview() {
    // A single-item list, so the divider check is false for index 0 and no line is drawn.
    CommonSettingList(
        items = listOf(
            NavigationItem.NavigationTextItem(
                title = "分享",
                onClick = ::onShareClick,
            ),
        ),
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
    )
}

private fun onShareClick() {}

private fun onChatModelClick() {}
private fun onFullScreenChatChanged(checked: Boolean) {}
private fun onForceLocalConfigChanged(checked: Boolean) {}

@Preview(
    showBackground = true, name = "我的身份设定", backgroundColor = 0xFFF4F4F4
)
@Composable
private fun ChatSettingRolePreview() {
    // Subtitle without description, so the title column takes the weight and pushes the arrow to
    // the end.
    CommonSettingList(
        items = listOf(
            NavigationItem.NavigationTextItem(
                title = "小帕123456",
                subTitle = "暂时还没有设定角色对我的身份认知",
                onClick = ::onRoleSettingClick
            )
        ),
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
    )
}

private fun onRoleSettingClick() {}

/**
 * Draws the items top to bottom in list order, and an empty list gives an empty Column. Background
 * and corner clipping are left to the caller's modifier.
 */
@Composable
fun CommonSettingList(
    items: List<NavigationItem>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // The index is used only for the divider check. With 3 items, indices 0 and 1 get a line
        // after them and index 2 does not.
        items.forEachIndexed { index, item ->
            when (item) {
                is NavigationItem.NavigationTextItem -> NavigationSettingItem(
                    title = item.title,
                    titleSize = item.titleSize,
                    subTitle = item.subTitle,
                    description = item.description,
                    fixHeight = item.fixHeight,
                    onClick = item.onClick,
                )

                is NavigationItem.NavigationCustomItem -> NavigationSettingItem(
                    content = item.content,
                    description = item.description,
                    fixHeight = item.fixHeight,
                    onClick = item.onClick,
                )

                is NavigationItem.NavigationSwitchItem -> SwitchSettingItem(
                    title = item.title,
                    titleSize = item.titleSize,
                    subTitle = item.subTitle,
                    checked = item.checked,
                    fixHeight = item.fixHeight,
                    onCheckedChange = item.onCheckedChange,
                )
            }
            // Divider between items, not after the last one
            if (index < items.size - 1) {
                // A background-filled Spacer serves as the divider line.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0xFFEFEFEF))
                )
            }
        }
    }
}

@Composable
private fun NavigationSettingItem(
    content: @Composable () -> Unit,
    description: String?,
    fixHeight: Dp?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clickable comes before padding, so the padded area also reacts to taps. The padding sits
    // inside the height, so fixHeight 56dp minus 24dp of vertical padding leaves 32dp for content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (fixHeight != null) Modifier.height(fixHeight)
                else Modifier.heightIn(min = 44.dp)
            )
            .clickable(onClick = onClick)
            .padding(start = 14.dp, end = 8.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Without a description this column takes weight 1f and pushes the arrow to the end. With
        // a description it wraps its content, and the right-hand Row takes the remaining width
        // instead.
        Column(
            modifier = Modifier
                .padding(end = 8.dp)
                .then(if (description != null) Modifier else Modifier.weight(1f)),
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
        // weight with fill = false lets this Row use up to the leftover width without stretching,
        // so a short description stays next to the arrow.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            modifier = if (description != null) Modifier.weight(1f, fill = false) else Modifier,
        ) {
            if (description != null) {
                // Inside the Row this Text is the only weighted child, so it shrinks before the
                // arrow does and ellipsizes on its single line.
                Text(
                    modifier = Modifier.weight(1f, fill = false),
                    text = description,
                    style = TextStyle(color = Color(0xFF111111), fontSize = 14.sp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The arrow is drawn on every navigation row, whether or not a description is present.
            Image(
                painter = painterResource(AppResources.ic_common_right_grey_arrow),
                contentDescription = null,
                modifier = Modifier.size(width = 17.dp, height = 16.dp)
            )
        }
    }
}

/**
 * Builds the title, plus an optional subtitle, as the content lambda, and forwards the other
 * arguments unchanged to the content-based overload.
 */
@Composable
private fun NavigationSettingItem(
    title: String,
    titleSize: TextUnit,
    subTitle: String?,
    description: String?,
    fixHeight: Dp?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    NavigationSettingItem(
        content = {
            Text(
                text = title, style = TextStyle(color = Color(0xFF111111), fontSize = titleSize)
            )
            if (subTitle != null) {
                // The 2dp gap is added only when a subtitle follows, so a title-only row has no
                // extra spacing.
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = subTitle,
                    style = TextStyle(color = Color(0x4D111111), fontSize = 11.sp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        },
        description = description,
        fixHeight = fixHeight,
        onClick = onClick,
        modifier = modifier,
    )
}

/**
 * Only the Switch toggles, because the row itself has no click handler. The row keeps no state:
 * the Switch reports the new value through onCheckedChange, and it moves only when the caller
 * passes back an updated checked.
 */
@Composable
private fun SwitchSettingItem(
    title: String,
    titleSize: TextUnit,
    subTitle: String?,
    checked: Boolean,
    fixHeight: Dp?,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The end padding is 12dp here, against 8dp on navigation rows.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (fixHeight != null) Modifier.height(fixHeight)
                else Modifier.heightIn(min = 44.dp)
            )
            .padding(start = 14.dp, top = 12.dp, bottom = 12.dp, end = 12.dp)

    ) {
        // The title column always takes weight 1f, so the Switch stays at the end and long titles
        // wrap instead of overlapping it.
        Column(
            modifier = Modifier
                .padding(end = 8.dp)
                .weight(1f)
        ) {
            Text(
                text = title, style = TextStyle(color = Color(0xFF111111), fontSize = titleSize)
            )
            // The subtitle is cut to one line with an ellipsis, which keeps the row height
            // predictable under fixHeight.
            if (subTitle != null) {
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = subTitle,
                    style = TextStyle(color = Color(0x4D111111), fontSize = 11.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // A fixed 45x23dp size overrides the Switch's default dimensions. Both states hide the
        // border, so only the track colour tells checked from unchecked.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(width = 45.dp, height = 23.dp),
            // A non-null thumb content keeps the thumb at full size in both states
            thumbContent = {},
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color(0xFFF9F9F9),
                checkedTrackColor = Color(0xFF4488FF),
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = Color(0xFFF9F9F9),
                uncheckedTrackColor = Color(0xFFCCCCCC),
                uncheckedBorderColor = Color.Transparent,
            ),
        )
    }
}
