/*
 * Exposes one shared composable lambda that draws the setting spacer, so every caller receives the
 * same lambda instance.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.runtime.Composable

/**
 * Plain Compose source of the compiled CommonSettingSingletons.java (which stays in the tree, out of the build):
 * the sole instance holds the spacer lambda.
 */
object CommonSettingSingletons {
    val spacerLambda: @Composable () -> Unit = { CommonSettingSpacerLambda() }
}
