/*
 * Exposes the PermissionNotifier singleton through composition, so composables read it from
 * LocalPermissionNotifier unless an ancestor provides another.
 */
package app.permission

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

private fun defaultPermissionNotifier(): PermissionNotifier = PermissionNotifier

val LocalPermissionNotifier: ProvidableCompositionLocal<PermissionNotifier> =
    compositionLocalOf { defaultPermissionNotifier() }
