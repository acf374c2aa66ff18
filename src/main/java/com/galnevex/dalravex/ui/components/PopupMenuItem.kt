/*
 * Holds a popup menu entry's label and its click action.
 */
package com.galnevex.dalravex.ui.components

data class PopupMenuItem(
    val text: String,
    val onClick: () -> Unit
)
