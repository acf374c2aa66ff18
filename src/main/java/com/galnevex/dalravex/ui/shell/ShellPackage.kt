/*
 * Immutable value describing one shell package: amount, price text, quantities, spuId.
 */
package com.galnevex.dalravex.ui.shell

data class ShellPackage(
    val amount: Int,
    val price: String,
    val baseQuantity: String,
    val additionalQuantity: String,
    val spuId: Long,
)
