package com.galnevex.dalravex.ui.main.mine

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.data.model.CharacterStatus
import com.galnevex.dalravex.data.model.CharacterStatusMapper
import com.galnevex.dalravex.data.model.MyCharacterInfo
import com.galnevex.dalravex.ui.components.ninePatchBehind
import com.galnevex.dalravex.utils.DelegatingInvoker
import com.galnevex.dalravex.utils.showToast
import app.deeplink.Route
import navigation.navigateTo
import app.chat.config.AppColors
import app.chat.config.AppFonts

private fun ignoreCharacter(it: MyCharacterInfo) {}


private fun readFloatState(state: MutableState<Float>): Float = state.value
private fun writeFloatState(state: MutableState<Float>, value: Float) { state.value = value }

@Composable
private fun FunctionCard(
    modifier: Modifier = Modifier,
    iconId: Int,
    label: String,
    onClick:  () -> Unit,
) {
    // Remembered so the source survives recomposition; with a null indication, clicks show no
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Card(
        modifier = modifier.clickable(interactionSource = interactionSource, indication = null, onClick = DelegatingInvoker(onClick)),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        val bitmap = ImageBitmap.imageResource(AppResources.bg_mine_card)
        Box(modifier = ninePatchBehind(modifier = Modifier, bitmap = bitmap, destRect = Rect(30f, 30f, 200f, 70f)), contentAlignment = Alignment.TopStart) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Unspecified tint keeps the icon's own colours.
                Icon(painter = painterResource(iconId), contentDescription = label, modifier = Modifier.size(24.dp), tint = Color.Unspecified)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = label, color = AppColors.textPrimary(), fontSize = 14.sp, fontFamily = AppFonts.instance.fontFamily)
            }
        }
    }
}



// Returns 0..1 depending on how far the list has scrolled past the fade distance.
private fun computeFadeFraction(density: Density, state: LazyListState, showFadeDistance: MutableState<Float>): Float {
    // A distance of 0 always yields 0, so nothing fades until a nonzero distance is set.
    if (readFloatState(showFadeDistance) == 0f) {
        return 0f
    } else {
        val threshold = with(density) { 166.dp.toPx() }
        // With no visible items the scroll offset counts as 0, so current equals the 166dp
        // threshold in pixels.
        val current = threshold - if (state.layoutInfo.visibleItemsInfo.isNotEmpty()) state.firstVisibleItemScrollOffset.toFloat() else 0f
        val fadeStart = readFloatState(showFadeDistance)
        // The fade spans 64dp (80dp × 0.8) below fadeStart. At density 2 with fadeStart 300px,
        // fadeEnd is 172px; an offset of 100px gives current 232px and a fraction of (300 − 232) /
        // 128 ≈ 0.53.
        val fadeEnd = readFloatState(showFadeDistance) - with(density) { 80.dp.toPx() } * 0.8f
        return when {
            // Once the first item has scrolled fully away the result is always 1, whatever the
            // offset.
            state.firstVisibleItemIndex > 0 -> 1f
            current >= fadeStart -> 0f
            current <= fadeEnd -> 1f
            else -> ((fadeStart - current) / (fadeStart - fadeEnd)).coerceIn(0f, 1f)
        }
    }
}

/**
 * The state must hold a Float; any other value makes the cast throw.
 */
private fun readFloatValue(state: State<*>): Float = state.value as Float

private fun openCharacterEditor(
    context: Context,
    controller: NavHostController,
    character: MyCharacterInfo
) {
    when (CharacterStatusMapper.fromValue(character.status)) {
        // Drafts and rejected characters get the same toast; only other statuses reach the editor.
        CharacterStatus.DRAFT -> {
            context.showToast("请去PC端创作中心进行编辑")
        }
        // Characters under review can't be edited here.
        CharacterStatus.REVIEWING -> {
            context.showToast("审核中无法编辑")
        }
        CharacterStatus.AUDIT_REJECT -> {
            context.showToast("请去PC端创作中心进行编辑")
        }
        else -> {
            // The image URL falls back to the avatar when it is empty.
            controller.navigateTo(
                Route.RoleInfoCard(
                    characterId = character.characterId,
                    characterUrl = character.imageUrl.ifEmpty { character.avatar },
                    withImage = true,
                    isEditAssistant = null,
                    justEdit = null
                )
            )
        }
    }
}

private fun LazyListScope.buildMineContent(
    state: MineState,
    isVisitor: Boolean,
    characters: List<MyCharacterInfo>,
    characterCount: Int,
    onCharacterClick: (MyCharacterInfo) -> Unit,
    onCharacterEdit: (MyCharacterInfo) -> Unit,
    onSettingsClick: () -> Unit,
    onFansClick: () -> Unit,
    onFollowsClick: () -> Unit,
    onEventToggle: (Long) -> Unit,
    itemId: Long
) {
    item {
        UserInfoItem(
            state = state,
            onSettingsClick = onSettingsClick,
            onFansClick = onFansClick,
            onFollowsClick = onFollowsClick,
            isVisitor = isVisitor
        )
    }

    // Youth mode replaces every section below the user info.
    if (state.youthModeEnabled) {
        item { MineYouthMode() }
    } else {
        item { SpacerItem(isVisitor = isVisitor) }
        if (!isVisitor) {
            // The description is shown only to signed-in users.
            item { UserDescriptionItem(state = state) }
        }
        item { GapItem(isVisitor = isVisitor) }
        mineAgentListItems(
            characters,
            characterCount,
            state.characterListLoading,
            state.loadingMore,
            state.characterListError,
            state.canLoadMore,
            { dispatchSelectedItemEvent(isVisitor, onEventToggle, itemId) },
            { dispatchToggleEvent(isVisitor, onEventToggle, itemId) },
            { id, flag -> dispatchItemFlagEvent(onEventToggle, id, flag) },
            onCharacterClick,
            onCharacterEdit = onCharacterEdit,
            isVisitor = isVisitor
        )
        item { SmallSpacerItem() }
        // Missing list data is treated as an empty URL.
        val creationCenterUrl = state.characterListData?.creationCenterUrl ?: ""
        // && binds tighter than ||: signed-in users need a non-empty URL, while visitors with no
        // characters get the item even when the URL is empty.
        if (creationCenterUrl.isNotEmpty() && !isVisitor || isVisitor && characterCount == 0) {
            item {
                ContentWithGapItem(url = creationCenterUrl, characterCount = characterCount, isVisitor = isVisitor)
            }
        } else {
            item { LargeSpacerItem() }
        }
    }
}
