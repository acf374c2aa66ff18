/*
 * Holds the immutable state of the shell purchase page: loading and payment-processing flags, shop
 * id, packages, payment methods and the current selections, plus error text, balance and expire
 * rule. The defaults describe an idle, empty screen with nothing selected.
 */
package com.galnevex.dalravex.ui.shell

import com.galnevex.dalravex.architecture.MviState
import shell.model.ShellBalanceResponse

data class ShellPurchaseState(
    val isLoading: Boolean = false,
    val shopId: Long = 0L,
    val shellPackages: List<ShellPackage> = emptyList(),
    val rechargeConfigs: List<Any> = emptyList(),
    val paymentMethods: List<PaymentMethod> = emptyList(),
    val selectedPackage: ShellPackage? = null,
    val selectedPaymentMethod: PaymentMethod? = null,
    val error: String? = null,
    val isPaymentProcessing: Boolean = false,
    val shellBalance: ShellBalanceResponse = ShellBalanceResponse(),
    val expireRule: String = ""
) : MviState {
    /**
     * Prints every property by name, prefixed "State(" instead of the class name.
     */
    override fun toString(): String =
        "State(isLoading=$isLoading, shopId=$shopId, shellPackages=$shellPackages, rechargeConfigs=$rechargeConfigs" +
            ", paymentMethods=$paymentMethods, selectedPackage=$selectedPackage" +
            ", selectedPaymentMethod=$selectedPaymentMethod, error=$error" +
            ", isPaymentProcessing=$isPaymentProcessing, shellBalance=$shellBalance, expireRule=$expireRule)"
}
