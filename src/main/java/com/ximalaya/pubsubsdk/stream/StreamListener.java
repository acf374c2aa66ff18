package com.ximalaya.pubsubsdk.stream;

import logrecord.LogRecord;

/**
 * 流式上传状态回调接口
 */
public interface StreamListener {

    /**
     * 传输状态改变回调
     *
     * @param record 当前上传文件 索引
     * @param status 上传状态
     */
    void onStatusChanged(LogRecord record, StreamingStatus status);

    /**
     * 上传失败回调
     *
     * @param code 错误码
     * @param msg  错误描述信息
     * @param wholeFailed 错误标志
     */
    void onError(int code, String msg, boolean wholeFailed);

    /**
     * 上传进度回调
     *
     * @param totalSent 已传输的消息数
     * @param totalMsgCount 总消息数
     */
    void onProgress(int totalSent, int totalMsgCount);

    /**
     * 数据回调
     *
     * @param record 数据
     */
    void onData(LogRecord record);
}
