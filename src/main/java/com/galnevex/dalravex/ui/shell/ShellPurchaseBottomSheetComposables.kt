/*
 * Renders the purchase controls for the bottom-sheet presentation by placing the shared
 * ShellPurchaseContent in a full-width, top-aligned column. It reads ShellPurchaseState without
 * changing it and turns each content callback into a ShellPurchaseIntent passed to sendIntent, so
 * it keeps no state of its own.
 */
package com.galnevex.dalravex.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The purchase bottom sheet's content.
 */
@Composable
internal fun ShellPurchaseBottomSheetComposables(
            state: ShellPurchaseState,
            sendIntent: (ShellPurchaseIntent) -> Unit,
) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This uses the same intent mapping as the full-page screen, but leaves out the
                // balance card and toolbar.
                ShellPurchaseContent(
                    state = state,
                    onPriceSelected = { sendIntent(ShellPurchaseIntent.SelectPrice(it)) },
                    onMethodSelected = { sendIntent(ShellPurchaseIntent.SelectMethod(it)) },
                    onPayClick = { sendIntent(ShellPurchaseIntent.PayClick) },
                    onAgreementClick = { sendIntent(ShellPurchaseIntent.AgreementClick) },
                )
            }
}
