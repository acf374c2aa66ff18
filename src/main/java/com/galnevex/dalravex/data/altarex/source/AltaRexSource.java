package com.galnevex.dalravex.data.altarex.source;

import kotlin.coroutines.Continuation;

public interface AltaRexSource {

    /**
     * Suspending call: the Object result may be the suspension marker.
     */
    Object sendMessage(String id, String text, Continuation continuation);

    Object fetchHistory(String id, Continuation continuation);
}
