/*
 * Login reply holding a result code, an address list and a user id, all nullable.
 */
package com.ximalaya.pubsubsdk.http

import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
data class LoginResponse(var code: Int?, var data: List<AddressInfo>?, var userId: Long?)
