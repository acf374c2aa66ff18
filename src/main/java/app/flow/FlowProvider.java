package app.flow;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.d;

public interface FlowProvider {

    d getFlow();

    void refresh();

    /**
     * Takes a coroutine continuation, so Kotlin callers use it as a suspend function.
     */
    Object load(Continuation continuation);
}
