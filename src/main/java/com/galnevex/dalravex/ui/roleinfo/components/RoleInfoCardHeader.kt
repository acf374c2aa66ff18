/*
 * Draws the lower, text part of a role info card as a full-width column tinted with the card color
 * at 80% alpha and padded 14dp on each side. The state decides what goes inside: the name and the
 * first message under localized titles, an optional subtitle, and a closing gap whose size depends
 * on isTall. The instance only keeps its constructor values and reads them each time Content
 * composes.
 */
package com.galnevex.dalravex.ui.roleinfo.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.Strings
import model.RoleInfoCardState

class RoleInfoCardHeader(
    private val color: Color,
    private val state: RoleInfoCardState,
    private val isTall : Boolean,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color.copy(alpha = 0.8f))
                .padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A hidden state drops every child, including the closing spacer, so only the padded,
            // tinted column is left.
            if (!state.isHidden) {
                profileContent(
                    isOnline = state.isOnline,
                    title = stringResource(Strings.role_info_card_title),
                    description = state.name
                )
                Spacer(modifier = Modifier.height(16.dp))
                profileContent(
                    isOnline = state.isOnline,
                    title = stringResource(Strings.role_info_card_first_msg_title),
                    description = state.firstMessage
                )

                // Add spacing between sections only if subtitle is not null
                state.subtitle?.let { text ->
                    Spacer(modifier = Modifier.height(19.dp))
                    Text(
                        text = text,
                        style = TextStyle(lineHeight = 20.sp)
                    )
                }

                if (isTall) {
                    // The status bar inset is applied before the height here, so the gap is the
                    // inset plus 100dp.
                    Spacer(modifier = Modifier.statusBarsPadding().height(100.dp))
                } else {
                    // Here the fixed 42dp height comes first, so the inset padding sits inside it
                    // and the gap stays 42dp in total.
                    Spacer(modifier = Modifier.height(42.dp).statusBarsPadding())
                }
            }
        }
    }

}
