package com.galnevex.dalravex.data.identity.source.remote;

import kotlin.coroutines.Continuation;

/**
 * Gender travels as a nullable Integer code here, alongside an extra keyword argument.
 */
public interface IdentityRemoteSource {
  /**
   * Suspending login call. The result type is not fixed by this signature.
   */
  Object loginWithCredentials(
    final long timeMillis,
    final String deviceId,
    final Integer genderCode,
    final String nickname,
    final String keyword,
    final @org.jetbrains.annotations.NotNull Continuation $completion
  );
  /**
   * Suspending lookup of a single user by id.
   */
  Object fetchUserById(
    final long userId,
    final @org.jetbrains.annotations.NotNull Continuation $completion
  );
}
