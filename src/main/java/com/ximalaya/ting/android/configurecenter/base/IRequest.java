/*
 * Contract of a config or AB requester that reports the time of its last update as a long.
 */
package com.ximalaya.ting.android.configurecenter.base;

/**
 * 配置/AB 请求方
 */
public interface IRequest {
    long getLastUpdateTime();
}
