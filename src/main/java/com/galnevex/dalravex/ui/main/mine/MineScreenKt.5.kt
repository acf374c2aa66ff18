package com.galnevex.dalravex.ui.main.mine

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.utils.copyToClipboard

@Composable
private fun MineYouthMode() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "当前为青少年模式", color = Color(0xFF8A7BD9), fontSize = 16.sp)
    }
}


/**
 * When isSelected is true, the visitor list for userId is loaded; otherwise the own list is loaded
 * and userId is ignored.
 */
fun dispatchSelectedItemEvent(isSelected: Boolean, onAction: (MineAction) -> Unit, userId: Long) {
    if (isSelected) {
        onAction(MineAction.LoadVisitorCharacterList(userId))
    } else {
        onAction(MineAction.LoadCharacterList)
    }
}


/**
 * Must use the same isSelected branch as the initial load so that paging continues the list being
 * shown.
 */
fun dispatchToggleEvent(isSelected: Boolean, onAction: (MineAction) -> Unit, userId: Long) {
    if (isSelected) {
        onAction(MineAction.LoadMoreVisitorCharacters(userId))
    } else {
        onAction(MineAction.LoadMoreCharacters)
    }
}


/**
 * The new value is passed through as the target pin state.
 */
fun dispatchDurationEvent(onAction: (MineAction) -> Unit, characterId: Long, new: Boolean) {
    onAction(MineAction.ToggleCharacterPin(characterId, new))
}

fun updateSliderValue(state: MutableState<Float>, f: Float) {
    state.value = f
}

fun navigateBack(controller: NavHostController) {
    controller.a0()
}

fun invokeClickAction(action: () -> Unit) {
    action()
}

/**
 * Only copies text to the clipboard; this function itself displays nothing.
 */
fun showToast(context: Context, text: String) {
    copyToClipboard(context, text)
}

// Passes the measured height of the layout (in pixels) to the callback.
fun reportMeasuredHeight(onHeightMeasured: (Float) -> Unit, coordinates: LayoutCoordinates) {
    onHeightMeasured(coordinates.size.height.toFloat())
}

/**
 * A null info copies nothing and gives no feedback.
 */
fun copyUserId(info: UserInfo?, context: Context) {
    if (info != null) {
        copyToClipboard(context, info.userId.toString())
    }
}
