/*
 * Intents and one-time effects of the shell purchase screen; no state type is declared here. The
 * intents fall into three loads (recharge config, balance, expire rules), a resume signal,
 * selections carrying the chosen ShellPackage or PaymentMethod, and payload-free clicks. The
 * effects carry a message, a link to open, or a plain signal.
 */
package com.galnevex.dalravex.ui.shell

import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent

/**
 * 购买贝壳页面的用户意图
 */
sealed interface ShellPurchaseIntent : UiIntent {
    data object LoadRechargeConfig : ShellPurchaseIntent
    data object LoadShellBalance : ShellPurchaseIntent
    data object LoadExpireRules : ShellPurchaseIntent
    /**
     * This is a separate intent from the three load intents, so its handling is not tied to any
     * one of them.
     */
    data object ScreenResumed : ShellPurchaseIntent
    /**
     * This intent carries the whole ShellPackage chosen, not an index into a list.
     */
    data class SelectPrice(val shellPackage: ShellPackage) : ShellPurchaseIntent
    data class SelectMethod(val paymentMethod: PaymentMethod) : ShellPurchaseIntent
    data object PayClick : ShellPurchaseIntent
    data object BackClick : ShellPurchaseIntent
    data object DetailClick : ShellPurchaseIntent
    data object AgreementClick : ShellPurchaseIntent
}

/**
 * 购买贝壳页面的一次性事件
 */
sealed interface ShellPurchaseEffect : UiEffect {
    data class ShowMessage(val message: String) : ShellPurchaseEffect
    data object DismissEvent : ShellPurchaseEffect
    data class OpenLinkEvent(val url: String) : ShellPurchaseEffect
    data object DetailClickEvent : ShellPurchaseEffect
    /**
     * Success and failure each carry their own message text, separate from the general ShowMessage
     * effect.
     */
    data class PaymentSuccessEvent(val message: String) : ShellPurchaseEffect
    data class PaymentFailureEvent(val message: String) : ShellPurchaseEffect
}
