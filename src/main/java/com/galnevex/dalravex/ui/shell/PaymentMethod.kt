/*
 * Immutable value holding a payment option's name, icon resource and typeId.
 */
package com.galnevex.dalravex.ui.shell

data class PaymentMethod(
    val name: String,
    val iconResId: Int,
    val typeId: Int,
)
