package com.galnevex.dalravex.data.sessionmanage.repository;

import com.galnevex.dalravex.data.model.DeleteSessionRequest;
import com.galnevex.dalravex.data.model.PinSessionRequest;
import com.galnevex.dalravex.data.model.SessionCommentRequest;

import kotlinx.coroutines.flow.Flow;

public interface SessionManageRepository {
   Flow deleteSession(DeleteSessionRequest request);

   Flow pinSession(PinSessionRequest request);

   Flow commentSession(SessionCommentRequest request);

   /**
    * sort is a boxed Integer, so callers may pass null, and sessionId is a long here.
    */
   Flow setSessionSort(long sessionId, Integer sort);

   Flow observeSession(final String field);
}
