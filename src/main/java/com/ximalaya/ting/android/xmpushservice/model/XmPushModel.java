/*
 * Plain fields a push payload is parsed into; they match the arguments of PushStat's constructor.
 */
package com.ximalaya.ting.android.xmpushservice.model;

/**
 * 推送消息体 (JSON payload of a push)
 */
public class XmPushModel {
    public String msgId;
    public String url;
    public String pushProvider;
    public String recSrc;
    public String recTrack;
    public long sendTime;
}
