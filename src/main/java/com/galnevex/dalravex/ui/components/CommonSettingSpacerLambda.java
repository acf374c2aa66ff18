/*
 * Draws one Spacer as a stateless composable lambda. The generic invoke casts its arguments and
 * calls the typed invoke, which may skip, or else emits the Spacer between optional trace events.
 */
package com.galnevex.dalravex.ui.components;

import shapes.RoundedShapeKt;

import kotlin.jvm.functions.Function2;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;

public final class CommonSettingSpacerLambda implements Function2 {
    public static final CommonSettingSpacerLambda Instance = new CommonSettingSpacerLambda();

    // Bridge from the generic two-argument call to the typed composable body.
    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int changed) {
        // Skips only when the low two bits of changed equal 2 and the composer reports skipping.
        // For example, changed = 6 gives 6 & 3 = 2 and may skip, while changed = 3 gives 3 and
        // always runs the body.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1124528131, changed, -1, "com.galnevex.dalravex.ui.components.ComposableSingletons$CommonSettingKt.lambda-1.<anonymous> (CommonSetting.kt:280)");
        }
        // The modifier chain starts from Modifier.Companion with a 21 dp value, then adds a fixed
        // color and the shared rounded shape; the 0 passed to Spacer is its changed mask.
        SpacerKt.Spacer(BackgroundKt.c(SizeKt.t(Modifier.Companion, Dp.constructor_impl(21)), ColorKt.Color(4294572537L), RoundedShapeKt.getRoundedShape()), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
