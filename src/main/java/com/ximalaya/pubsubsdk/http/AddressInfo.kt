/*
 * One server endpoint as a host and port, both nullable and defaulting to null.
 */
package com.ximalaya.pubsubsdk.http

import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
data class AddressInfo(
    var host: String? = null,
    var port: Int? = null
)
