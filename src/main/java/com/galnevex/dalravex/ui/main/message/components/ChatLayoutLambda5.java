/*
 * Supplies the composable body wrapped as ChatLayoutSingletons.lambda5. The generic invoke casts
 * both arguments and returns Unit.INSTANCE, and the typed invoke emits no content, running only
 * the skip test and the trace bracket.
 */
package com.galnevex.dalravex.ui.main.message.components;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

public final class ChatLayoutLambda5 implements Function2 {
    public static final ChatLayoutLambda5 Instance = new ChatLayoutLambda5();

    // Bridge from the generic two-argument call to the typed composable body.
    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    public final void invoke(Composer composer, int changed) {
        // When skipping applies, skipToGroupEnd runs and the trace calls below are never reached;
        // changed = 2 with a skipping composer takes this path.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Key -1979217043 must stay equal to the lambda5 key in ChatLayoutSingletons for both to
        // name this body.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1979217043, changed, -1, "com.galnevex.dalravex.ui.main.message.components.ComposableSingletons$ChatLayoutKt.lambda-5.<anonymous> (ChatLayout.kt:83)");
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
