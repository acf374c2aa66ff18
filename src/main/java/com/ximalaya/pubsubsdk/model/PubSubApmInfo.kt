/*
 * Records timing and outcome for one connect, join or send step. It is either copied field by
 * field from an ApmInfo of the IM layer, or built empty and filled in by hand. Durations are
 * stored next to their start and end times rather than computed from them here. toString flattens
 * the record into one pipe-separated log line, and the companion holds three process tag strings
 * for connect, join and send.
 */
package com.ximalaya.pubsubsdk.model

import apm.ApmInfo
import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
class PubSubApmInfo {

    /**
     * NetWorkProcessTag
     */
    var processTag: String? = null

    /**
     * 当前的Host
     */
    var currentHost: String? = null

    /**
     * 当前的Port
     */
    var currentPort = 0

    /**
     * 连接流程开始时间
     */
    var connectStartTime: Long = 0

    /**
     * 连接流程结束时间
     */
    var connectEndTime: Long = 0

    /**
     * 连接流程耗时
     */
    var connectTime: Long = 0

    /**
     * 消息发送流程开始时间
     */
    var sendStartTime: Long = 0

    /**
     * 消息发送流程结束时间
     */
    var sendEndTime: Long = 0

    /**
     * 消息发送流程耗时
     */
    var sendProcessTime: Long = 0

    /**
     * 消息发送成功与否
     */
    var isSuccess = false

    /**
     * 消息发送名称
     */
    var sendMsgTypeName: String? = null

    /**
     * 消息发送错误码
     */
    var errCode = 0

    /**
     * 消息发送错误信息（如果有的话）
     */
    var errMessage: String? = null

    /**
     * Identifies this record; copied from ApmInfo.recordUniqueId, otherwise 0.
     */
    var recordUniqueId: Long = 0

    /**
     * Leaves every field at its default: nulls, zeros and false.
     */
    constructor()

    /**
     * Some fields change name on the way across: ip becomes currentHost, connectCost becomes
     * connectTime, success becomes isSuccess and errorCode becomes errCode.
     */
    constructor(apmInfo: ApmInfo) {
        processTag = apmInfo.processTag
        currentHost = apmInfo.ip
        currentPort = apmInfo.port
        connectStartTime = apmInfo.connectStartTime
        connectEndTime = apmInfo.connectEndTime
        connectTime = apmInfo.connectCost
        sendStartTime = apmInfo.sendStartTime
        sendEndTime = apmInfo.sendEndTime
        sendProcessTime = apmInfo.sendProcessTime
        isSuccess = apmInfo.success
        sendMsgTypeName = apmInfo.sendMsgTypeName
        errCode = apmInfo.errorCode
        errMessage = apmInfo.errMessage
        recordUniqueId = apmInfo.recordUniqueId
    }

    /**
     * Leaves out connectTime and sendProcessTime. A null sendMsgTypeName prints as None, while a
     * null processTag, currentHost or errMessage prints as the text null.
     */
    override fun toString(): String {
        return "IM_Apm NetReport! " +
                "process:" + processTag +
                "|" + "currentHost:" + currentHost +
                "|" + "currentPort:" + currentPort +
                "|" + "isSuccess:" + isSuccess +
                "|" + "connectStartTime:" + connectStartTime +
                "|" + "connectEndTime:" + connectEndTime +
                "|" + "sendMsgTypeName:" + (sendMsgTypeName ?: "None") +
                "|" + "sendStartTime:" + sendStartTime +
                "|" + "sendEndTime:" + sendEndTime +
                "|" + "recordUniqueId:" + recordUniqueId +
                "|" + "errCode:" + errCode +
                "|" + "errMessage:" + errMessage
    }

    companion object {
        const val TAG_CONN = "process_connect"
        const val TAG_JOIN = "process_join"
        const val TAG_SEND = "process_send"
    }
}
