/*
 * Renders the shell purchase screen in Jetpack Compose: a balance card, a two-column grid of
 * packages, a row of payment methods, a gradient pay button and an agreement link.
 * ShellPurchaseContent reads everything from ShellPurchaseState and passes lists and current
 * selections down. Each item compares itself with the selection using == and reports taps upward
 * through callbacks, so selection lives in the caller's state and changes only when the caller
 * updates it and recomposes. The only mutable UI state here is the balance card's flag for its
 * tips popup. A private stateless copy of that card and four previews render sample balances for
 * the IDE.
 */
package com.galnevex.dalravex.ui.shell

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.ui.components.SimpleTipsPopup
import com.galnevex.dalravex.utils.debouncedClick
import shell.model.ShellBalanceResponse
import app.chat.config.AppColors

@Composable
fun PaymentMethodItem(method: PaymentMethod, isSelected: Boolean, onSelected: () -> Unit, modifier: Modifier = Modifier) {
    // Keeps no selection of its own: isSelected alone picks a 2dp or 1dp border, the border color
    // and the fill, and a tap only calls onSelected. The caller's modifier comes first in the
    // chain, so a weight given by the parent Row applies before the click and border modifiers are
    // added.
    Card(
        modifier =
            modifier
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // With indication = null the tap registers without a ripple. The interaction
                    // source is remembered, so the same instance is kept across recompositions.
                    onSelected()
                }.border(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) Color(0xFF555BFF) else Color(0xFFC8D6DF),
                    shape = RoundedCornerShape(22.dp),
                ),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) Color(0xFFD0EEFF) else Color(0xFFFBFBFB)),
        shape = RoundedCornerShape(22.dp),
    ) {
        // The row fills the card's width, so the icon and name sit at the start of a pill whose
        // width the parent decides.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp, horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The method name doubles as the content description, so accessibility services
            // announce the same text that is shown beside the icon.
            Image(
                painter = painterResource(method.iconResId),
                contentDescription = method.name,
                modifier = Modifier.size(30.dp),
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = method.name,
                style =
                    TextStyle(
                        color = Color(0xFF333333),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                    ),
            )
        }
    }
}

/**
 * Lays every method out in a single row, with no wrapping or scrolling. Each item gets weight(1f),
 * so they split the width left after the 12dp gaps equally. For example, with two methods in a row
 * of width W, each card is (W - 12dp) / 2 wide.
 */
@Composable
fun PaymentMethodList(methods: List<PaymentMethod>, selectedMethod: PaymentMethod?, onMethodSelected: (PaymentMethod) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each item gets its own lambda that captures its element, so onMethodSelected receives
        // exactly the method that was tapped.
        methods.forEach { method ->
            if (method != null) {
                // Selection is decided by equals through ==. A null selectedMethod highlights
                // nothing, and entries that compare equal to the selection are all highlighted
                // together.
                PaymentMethodItem(
                    method = method,
                    isSelected = method == selectedMethod,
                    onSelected = { onMethodSelected(method) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Shows a top row with the total balance over a stretched background image. Below it, a
 * fixed-height row holds the permanent (永久贝壳) and limited-time (限时贝壳) balances, split by a thin
 * divider, with the count expiring today on the right. Every figure is drawn exactly as the string
 * in ShellBalanceResponse, with no parsing or formatting.
 */
@Composable
fun ShellBalanceCard(shellBalance: ShellBalanceResponse, tips: String = "", modifier: Modifier = Modifier) {
    // Remembered, so the popup flag survives recomposition but resets when the card leaves
    // composition. Only the tips icon sets it to true, and only the popup's dismiss request sets
    // it back to false.
    val showTips = remember { mutableStateOf(false) }

    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(10.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // ContentScale.FillBounds stretches the background image in both directions to cover
            // the whole row, ignoring the image's aspect ratio.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .paint(
                            painter = painterResource(AppResources.bg_shell_balance),
                            contentScale = ContentScale.FillBounds,
                        ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.width(16.dp))

                Image(
                    painter = painterResource(AppResources.ic_shell_balance),
                    contentDescription = "贝壳",
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The total is shown as received and is not computed from the paid and free
                // balances. In the previews, 260 + 2980 = 3240 holds only because the sample data
                // was built that way.
                Text(
                    text = shellBalance.totalBalance,
                    style =
                        TextStyle(
                            color = AppColors.textPrimary,
                            fontSize = 28.sp,
                        ),
                )
            }

            // The height is fixed at 80dp. SpaceBetween pushes the balance group to the start and
            // the expiring text to the end. When the expiring text is not drawn, the group simply
            // stays at the start.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(AppColors.cardBackground)
                        .height(80.dp)
                        .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "永久贝壳",
                            style =
                                TextStyle(
                                    color = AppColors.textSecondary,
                                    fontSize = 12.sp,
                                ),
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = shellBalance.paidBalance,
                            style =
                                TextStyle(
                                    color = AppColors.textPrimary,
                                    fontSize = 20.sp,
                                ),
                        )
                    }

                    Spacer(modifier = Modifier.width(20.dp))

                    // This 1dp-wide, 20dp-tall box is the vertical divider between the two balance
                    // columns, with 20dp spacers on each side.
                    Box(
                        modifier =
                            Modifier
                                .width(1.dp)
                                .height(20.dp)
                                .background(Color(0xFFD8D8D8)),
                    )

                    Spacer(modifier = Modifier.width(20.dp))

                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "限时贝壳",
                                style =
                                    TextStyle(
                                        color = AppColors.textSecondary,
                                        fontSize = 12.sp,
                                    ),
                            )
                            Spacer(modifier = Modifier.width(2.dp))
                            // The icon and the popup share one Box. The popup is positioned by
                            // SimpleTipsPopup using BottomStart alignment, a fixed integer offset
                            // and a 180dp height, all passed in here.
                            Box {
                                Image(
                                    painter = painterResource(AppResources.ic_common_tips),
                                    contentDescription = "提示",
                                    modifier =
                                        Modifier
                                            .size(16.dp)
                                            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                                                // With empty tips the tap does nothing, so the popup
                                                // can never open. The NoRule preview shows this
                                                // case.
                                                if (tips.isNotEmpty()) {
                                                    showTips.value = true
                                                }
                                            },
                                )
                                // Visibility follows showTips. Resetting the flag on dismiss means
                                // a later tap on the icon can open the popup again.
                                SimpleTipsPopup(
                                    visible = showTips.value,
                                    onDismissRequest = { showTips.value = false },
                                    text = tips,
                                    alignment = Alignment.BottomStart,
                                    offset = IntOffset(-95, -50),
                                    height = 180.dp,
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = shellBalance.freeBalance,
                            style =
                                TextStyle(
                                    color = AppColors.textPrimary,
                                    fontSize = 20.sp,
                                ),
                        )
                    }
                }

                // Only blank text hides the expiring line. For example, "100" renders as
                // 今日即将过期：100 (expiring today: 100).
                if (shellBalance.expiringFreeCount.isNotBlank()) {
                    Text(
                        text = "今日即将过期：${shellBalance.expiringFreeCount}",
                        style =
                            TextStyle(
                                color = AppColors.textSecondary,
                                fontSize = 12.sp,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * 预览版本：包含 Tips 提示功能，用于展示完整样式
 */
@Composable
private fun ShellBalanceCardWithTips(shellBalance: ShellBalanceResponse, tips: String = "", modifier: Modifier = Modifier) {
    // Same layout as ShellBalanceCard but without state. The tips icon has no click handler, and
    // the popup is visible whenever tips is non-empty, so the preview renders it already open. Its
    // dismiss request is ignored.
    Card(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(10.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .paint(
                            painter = painterResource(AppResources.bg_shell_balance),
                            contentScale = ContentScale.FillBounds,
                        ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.width(16.dp))

                Image(
                    painter = painterResource(AppResources.ic_shell_balance),
                    contentDescription = "贝壳",
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = shellBalance.totalBalance,
                    style =
                        TextStyle(
                            color = AppColors.textPrimary,
                            fontSize = 28.sp,
                        ),
                )
            }

            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(AppColors.cardBackground)
                        .height(80.dp)
                        .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = "永久贝壳",
                            style =
                                TextStyle(
                                    color = AppColors.textSecondary,
                                    fontSize = 12.sp,
                                ),
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = shellBalance.paidBalance,
                            style =
                                TextStyle(
                                    color = AppColors.textPrimary,
                                    fontSize = 20.sp,
                                ),
                        )
                    }

                    Spacer(modifier = Modifier.width(20.dp))

                    Box(
                        modifier =
                            Modifier
                                .width(1.dp)
                                .height(20.dp)
                                .background(Color(0xFFD8D8D8)),
                    )

                    Spacer(modifier = Modifier.width(20.dp))

                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "限时贝壳",
                                style =
                                    TextStyle(
                                        color = AppColors.textSecondary,
                                        fontSize = 12.sp,
                                    ),
                            )
                            Spacer(modifier = Modifier.width(2.dp))
                            // Only visible, onDismissRequest and text are passed, so the popup
                            // uses SimpleTipsPopup's own default alignment, offset and height
                            // rather than the values the public card sets.
                            Box {
                                Image(
                                    painter = painterResource(AppResources.ic_common_tips),
                                    contentDescription = "提示",
                                    modifier = Modifier.size(16.dp),
                                )
                                // 静态显示tips（预览用）
                                SimpleTipsPopup(
                                    visible = tips.isNotEmpty(),
                                    onDismissRequest = {},
                                    text = tips,
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = shellBalance.freeBalance,
                            style =
                                TextStyle(
                                    color = AppColors.textPrimary,
                                    fontSize = 20.sp,
                                ),
                        )
                    }
                }

                // Unlike the public card, this variant also hides the line when the count text is
                // exactly "0", "0.0" or "0.00". The comparison is on text, not on a parsed number.
                // For example, "1" shows the line and "0.0" hides it.
                if (shellBalance.expiringFreeCount.isNotBlank() && shellBalance.expiringFreeCount != "0" && shellBalance.expiringFreeCount != "0.0" && shellBalance.expiringFreeCount != "0.00") {
                    Text(
                        text = "今日即将过期：${shellBalance.expiringFreeCount}",
                        style =
                            TextStyle(
                                color = AppColors.textSecondary,
                                fontSize = 12.sp,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Draws one package as a card. A bonus badge sits in the top-end corner, and the shell amount and
 * price are centered below it. As with payment methods, isSelected controls the border and fill,
 * and a tap only calls onSelected.
 */
@Composable
fun ShellPackageItem(shellPackage: ShellPackage, isSelected: Boolean, onSelected: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        modifier =
            modifier
                .fillMaxWidth()
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    onSelected()
                }.border(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) Color(0xFF555BFF) else Color(0xFFC8D6DF),
                    shape = RoundedCornerShape(10.dp),
                ),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) Color(0xFFD0EEFF) else Color(0xFFFBFBFB)),
        shape = RoundedCornerShape(10.dp),
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // An empty bonus string skips the badge entirely without any parsing.
            if (shellPackage.additionalQuantity.isNotEmpty()) {
                // Keep only the digits of the bonus text to decide whether to show the badge
                val additionalQuantityNumber = shellPackage.additionalQuantity.filter { it.isDigit() }.toIntOrNull()
                // The badge appears only when the digit-only text parses to a positive Int. Some
                // traces: "20" gives 20 and shows the badge; "+0" gives 0 and hides it; text with
                // no digits becomes empty, toIntOrNull returns null, and the badge is hidden. A
                // digit run too large for Int also parses to null and hides the badge.
                if (additionalQuantityNumber != null) {
                    if (additionalQuantityNumber > 0) {
                        // Aligned to TopEnd inside the Box. The clip rounds the top-end corner to
                        // 10dp, matching the card, and the bottom-start corner to 20dp to form a
                        // tab. It uses the same two-color gradient as the pay button.
                        Box(
                            modifier =
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .clip(RoundedCornerShape(topEnd = 10.dp, bottomStart = 20.dp))
                                    .background(
                                        brush =
                                            Brush.linearGradient(
                                                colors =
                                                    listOf(
                                                        Color(0xFF7368FF),
                                                        Color(0xFF4488FF),
                                                    ),
                                            ),
                                    ).padding(horizontal = 10.dp, vertical = 4.dp),
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The badge reads base, plus sign, bonus, then 赠送 (bonus). For
                                // example, "100" and "20" give "100+20赠送". The bonus text is shown
                                // as given, with any non-digit characters kept, because the digits
                                // only decide whether the badge appears.
                                Text(
                                    text = shellPackage.baseQuantity + "+",
                                    style =
                                        TextStyle(
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Medium,
                                        ),
                                )

                                Text(
                                    text = shellPackage.additionalQuantity,
                                    style =
                                        TextStyle(
                                            color = Color(0xFFFFEC68),
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Medium,
                                        ),
                                )

                                Text(
                                    text = "赠送",
                                    style =
                                        TextStyle(
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Medium,
                                        ),
                                )
                            }
                        }
                    }
                }
            }

            // The 20dp vertical padding sets the card's height. The badge is drawn underneath this
            // column, so it does not push the content down.
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    // The amount goes through string interpolation, so whatever type it has is
                    // shown by its toString. The smaller 贝壳 label is bottom-aligned beside it and
                    // raised by 4dp of padding.
                    Text(
                        text = "${shellPackage.amount}",
                        style =
                            TextStyle(
                                color = AppColors.textPrimary,
                                fontSize = 24.sp,
                            ),
                    )
                    Text(
                        text = " 贝壳",
                        modifier = Modifier.padding(bottom = 4.dp),
                        style =
                            TextStyle(
                                color = AppColors.textPrimary,
                                fontSize = 12.sp,
                            ),
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                // The price string is shown as given. The pay button's label reuses the same
                // field.
                Text(
                    text = shellPackage.price,
                    style =
                        TextStyle(
                            color = Color(0xFF555BFF),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                )
            }
        }
    }
}

/**
 * Splits the packages into rows of two with chunked(2). For example, 5 packages become rows of 2,
 * 2 and 1. Each card takes weight(1f), with 6dp gaps both between rows and between columns.
 */
@Composable
fun ShellPackagesGrid(packages: List<ShellPackage>, selectedPackage: ShellPackage?, onPackageSelected: (ShellPackage) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        packages.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Selection is matched with ==, like the payment list, and the tapped package is
                // captured per item for onPackageSelected.
                rowItems.forEach { shellPackage ->
                    ShellPackageItem(
                        shellPackage = shellPackage,
                        isSelected = shellPackage == selectedPackage,
                        onSelected = { onPackageSelected(shellPackage) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // A weighted Spacer fills the empty second slot, so a lone last card keeps half
                // the width, (W - 6dp) / 2, instead of stretching across the row.
                if (rowItems.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Assembles the full purchase form with no state of its own. The packages, payment methods, both
 * selections and the processing flag all come from state, and every callback is forwarded
 * unchanged to the child that triggers it.
 */
@Composable
fun ShellPurchaseContent(
    state: ShellPurchaseState,
    onPriceSelected: (ShellPackage) -> Unit,
    onMethodSelected: (PaymentMethod) -> Unit,
    onPayClick: () -> Unit,
    onAgreementClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "选择套餐",
            modifier = Modifier.padding(vertical = 12.dp),
            style =
                TextStyle(
                    color = AppColors.textTitle,
                    fontSize = 14.sp,
                ),
        )

        // onPriceSelected is passed through as onPackageSelected, so tapping a package card is
        // what reports a price choice.
        ShellPackagesGrid(
            packages = state.shellPackages,
            selectedPackage = state.selectedPackage,
            onPackageSelected = onPriceSelected,
        )

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = "选择支付方式",
            style =
                TextStyle(
                    color = AppColors.textTitle,
                    fontSize = 14.sp,
                ),
        )

        // The payment methods follow the package grid in a single equal-width row.
        PaymentMethodList(
            methods = state.paymentMethods,
            selectedMethod = state.selectedPaymentMethod,
            onMethodSelected = onMethodSelected,
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The Box acts as the pay button. The clip comes before the background, so the gradient is
        // cut to the 24dp rounded shape, which is half of the 48dp height. Taps go through
        // debouncedClick instead of clickable.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        brush =
                            Brush.linearGradient(
                                colors =
                                    listOf(
                                        Color(0xFF7368FF),
                                        Color(0xFF4488FF),
                                    ),
                            ),
                    ).debouncedClick {
                        onPayClick()
                    },
            contentAlignment = Alignment.Center,
        ) {
            // isPaymentProcessing changes only what is drawn inside the button, a white spinner
            // instead of the label. It does not change whether taps reach onPayClick.
            if (state.isPaymentProcessing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                // The label interpolates the selected package's price. For example, a price of "6"
                // gives 立即支付6元 (pay 6 yuan now).
                Text(
                    text = "立即支付${state.selectedPackage?.price}元",
                    style =
                        TextStyle(
                            color = Color.White,
                            fontSize = 16.sp,
                        ),
                )
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // 用户协议文本
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The agreement line is two adjacent texts centered as one row. Only the bracketed
            // agreement title carries the click handler.
            Text(
                text = "点击支付即代表同意",
                style =
                    TextStyle(
                        color = AppColors.textTitle,
                        fontSize = 12.sp,
                    ),
            )
            // The click handler has no ripple and only forwards to onAgreementClick, so opening
            // the agreement is left to the caller.
            Text(
                text = "《用户支付协议》",
                modifier =
                    Modifier.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                        onAgreementClick()
                    },
                style =
                    TextStyle(
                        color = Color(0xFF555BFF),
                        fontSize = 12.sp,
                    ),
            )
        }
    }
}

/**
 * Preview of the interactive card with sample balances and a non-empty tips string. In the IDE's
 * interactive mode, tapping the icon opens the popup.
 */
@Composable
@Preview(
    name = "贝壳余额卡片",
    showBackground = true,
    backgroundColor = 0xFF7368FF,
)
fun ShellBalanceCardPreview() {
    // The sample values are plain strings, matching how the card displays every field without
    // conversion.
    ShellBalanceCard(
        shellBalance =
            ShellBalanceResponse(
                paidBalance = "260",
                freeBalance = "2980",
                expiringFreeCount = "100",
                totalBalance = "3240",
            ),
        tips = "30天自动过期（领取日期为第0天，第30日24点过期）",
    )
}

/**
 * Renders the private stateless variant, so the tips popup appears already open without a tap.
 */
@Composable
@Preview(
    name = "贝壳余额卡片 - 显示Tips",
    showBackground = true,
    backgroundColor = 0xFF7368FF,
)
fun ShellBalanceCardWithTipsPreview() {
    ShellBalanceCardWithTips(
        shellBalance =
            ShellBalanceResponse(
                paidBalance = "260",
                freeBalance = "2980",
                expiringFreeCount = "100",
                totalBalance = "3240",
            ),
        tips = "30天自动过期（领取日期为第0天，第30日24点过期）",
    )
}

/**
 * Feeds the public card "0" as the expiring count, to preview how it renders that value.
 */
@Composable
@Preview(
    name = "贝壳余额卡片 - 无即将过期",
    showBackground = true,
    backgroundColor = 0xFF7368FF,
)
fun ShellBalanceCardNoExpiringPreview() {
    ShellBalanceCard(
        shellBalance =
            ShellBalanceResponse(
                paidBalance = "300",
                freeBalance = "1200",
                expiringFreeCount = "0",
                totalBalance = "1500",
            ),
        tips = "30天自动过期（领取日期为第0天，第30日24点过期）",
    )
}

/**
 * Passes empty tips, so tapping the icon leaves showTips false and no popup ever appears.
 */
@Composable
@Preview(
    name = "贝壳余额卡片 - 无过期规则",
    showBackground = true,
    backgroundColor = 0xFF7368FF,
)
fun ShellBalanceCardNoRulePreview() {
    ShellBalanceCard(
        shellBalance =
            ShellBalanceResponse(
                paidBalance = "260",
                freeBalance = "2980",
                expiringFreeCount = "100",
                totalBalance = "3240",
            ),
        tips = "",
    )
}
