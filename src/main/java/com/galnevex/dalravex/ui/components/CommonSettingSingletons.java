/*
 * Holds one shared spacer composable. A static field wraps CommonSettingSpacerLambda.Instance with
 * composableLambdaInstance under a fixed key, and the getter returns that field.
 */
package com.galnevex.dalravex.ui.components;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class CommonSettingSingletons {
    public static final CommonSettingSingletons Instance = new CommonSettingSingletons();

    public static Function2 spacerLambda = ComposableLambdaKt.composableLambdaInstance(-1124528131, false, CommonSettingSpacerLambda.Instance);

    public final Function2 getSpacerLambda() {
        return spacerLambda;
    }
}
