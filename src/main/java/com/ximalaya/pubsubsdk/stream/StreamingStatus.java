/*
 * The four states a stream transfer reports through StreamListener.onStatusChanged.
 */
package com.ximalaya.pubsubsdk.stream;

public enum StreamingStatus {
    STARTED,
    TRANSMITTING,
    FINISHED,
    FULL
}
