/*
 * Supplies the composable body wrapped as ChatLayoutSingletons.lambda3. Its generic invoke
 * forwards to the typed invoke and returns Unit.INSTANCE, and the typed invoke draws nothing,
 * doing only the skip test and optional trace start and end.
 */
package com.galnevex.dalravex.ui.main.message.components;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

public final class ChatLayoutLambda3 implements Function2 {
    public static final ChatLayoutLambda3 Instance = new ChatLayoutLambda3();

    // Bridge from the generic two-argument call to the typed composable body.
    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    public final void invoke(Composer composer, int changed) {
        // Example: changed = 10 gives 10 & 3 = 2, so the method returns if the composer is
        // skipping; changed = 0 never skips.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Key -28280438 is shared with the lambda3 wrapper in ChatLayoutSingletons.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-28280438, changed, -1, "com.galnevex.dalravex.ui.main.message.components.ComposableSingletons$ChatLayoutKt.lambda-3.<anonymous> (ChatLayout.kt:81)");
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
