package com.galnevex.dalravex.data.share.repository;

import kotlinx.coroutines.flow.Flow;

public interface ShareRepository {
   /**
    * The invite code is a long here, not a String.
    */
   Flow getShareInfo(long inviteCode);
}
