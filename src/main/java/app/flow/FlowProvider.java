/*
 * Exposes a Kotlin flow together with refresh and a suspend-style load that takes a Continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface FlowProvider {

    Flow getFlow();

    void refresh();

    Object load(Continuation continuation);
}
