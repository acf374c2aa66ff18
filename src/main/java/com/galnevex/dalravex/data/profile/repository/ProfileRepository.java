/*
 * Profile update contract whose single method returns an untyped kotlinx Flow for the update.
 */
package com.galnevex.dalravex.data.profile.repository;

import kotlinx.coroutines.flow.Flow;

public interface ProfileRepository {
   Flow updateProfile(String nickname, l5.d gender, String avatar);
}
