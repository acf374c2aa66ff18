package com.galnevex.dalravex.data.login.repository;

import kotlinx.coroutines.flow.Flow;

/**
 * Every operation returns a Flow, and results arrive by collecting it.
 */
public interface LoginRepository {
   Flow observeLoginState();

   Flow observeCurrentUser();

   Flow observeLoginConfig();

   Flow requestVerificationCode(String phone);

   Flow loginByPhone(String phone, String code, String smsId);

   Flow checkAccount(String phone);
}
