package com.galnevex.dalravex.data.invite.repository;

import kotlinx.coroutines.flow.Flow;

/**
 * Returns a raw Flow, so the element type is fixed by implementations.
 */
public interface InviteRepository {
   Flow observeInvites();
}
