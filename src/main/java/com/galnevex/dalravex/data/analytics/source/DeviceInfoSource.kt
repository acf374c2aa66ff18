/*
 * Declares the single report call, whose ApiResponse carries Unit as its payload.
 */
package com.galnevex.dalravex.data.analytics.source

import com.galnevex.dalravex.data.model.ApiResponse

interface DeviceInfoSource {

    /**
     * Reports the channel and device (sent as request headers).
     */
    suspend fun fetchDeviceInfo(): ApiResponse<Unit>
}
