package com.galnevex.dalravex.data.identity.repository;

import app.data.mapper.Gender;

import kotlinx.coroutines.flow.Flow;

/**
 * Identity data exposed as Flows rather than one-shot results.
 */
public interface IdentityRepository {
  Flow observeUserById(final long userId);
  /**
   * Takes a Gender value, whereas the remote source takes a nullable integer code.
   */
  Flow loginWithCredentials(final long timeMillis, final String deviceId, final Gender gender, final String nickname);
}
