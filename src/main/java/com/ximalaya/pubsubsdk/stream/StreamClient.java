/*
 * Streaming client contract that also acts as a LogFilter, with methods to set options, timeout
 * and headers, start a stream by id, send records and release it.
 */
package com.ximalaya.pubsubsdk.stream;

import app.filter.LogFilter;
import connection.StreamOptions;
import logrecord.LogRecord;

import java.util.Map;

public interface StreamClient extends LogFilter {
    void startStream(long streamId, Map<String, byte[]> map, StreamListener listener);

    void setOptions(StreamOptions options);

    void setTimeout(long timeout);

    void setHeader(String key, String value);

    void sendData(LogRecord record, StreamListener listener);

    void release();
}
