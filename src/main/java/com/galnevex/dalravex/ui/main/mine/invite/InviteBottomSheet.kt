/*
 * Shows the invite bottom sheet backed by InviteViewModel. MviScreen hands the sheet content the
 * current state and a sendIntent callback, and routes one-shot effects here: a message becomes a
 * short toast and a code goes onto the system clipboard as plain text.
 */
package com.galnevex.dalravex.ui.main.mine.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CommonBottomSheet

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteBottomSheet(
    onDismiss: () -> Unit,
    model: InviteViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Remembered so the sheet's shown or hidden state survives recomposition.
    val sheetState = rememberModalBottomSheetState()
    val title = "邀请好友"

    val indigo = Color(0xFFDDDAFF)
    // Its alpha byte is zero, so the background gradient fades from an opaque tint at the top to
    // fully transparent at the bottom.
    val purple = Color(0x00F0EFFF)

    MviScreen(
        viewModel = model,
        onEffect = { eff ->
            when (eff) {
                is InviteEffect.ShowMessage -> Toast.makeText(context, eff.message, Toast.LENGTH_SHORT).show()
                is InviteEffect.CopyCode -> {
                    // The clip label only describes the entry; the text that gets pasted is
                    // eff.code.
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("邀请码", eff.code))
                }
            }
        }
    ) { state, sendIntent ->
        CommonBottomSheet(
            title = title,
            onDismiss = onDismiss,
            sheetState = sheetState,
            brush = Brush.verticalGradient(listOf(indigo, purple)),
            height = 150.dp,
        ) {
            InviteSheetContent(state = state, sendIntent = sendIntent)
        }
    }
}
