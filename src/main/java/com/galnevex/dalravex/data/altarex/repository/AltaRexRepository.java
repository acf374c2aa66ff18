package com.galnevex.dalravex.data.altarex.repository;

import kotlinx.coroutines.flow.Flow;

public interface AltaRexRepository {

    /**
     * Results arrive by collecting the returned Flow, not as a return value.
     */
    Flow observeSessions(String id);

    Flow observeReply(String id, String text);
}
