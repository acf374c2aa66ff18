/*
 * Contract the embedding app implements: it signs a parameter map and supplies the common
 * signature fields, request headers and request parameters as string maps.
 */
package com.ximalaya.ting.android.configurecenter.base;

import java.util.Map;

/**
 * 接入方提供的签名与公共参数
 */
public interface ICreateSignature {
    Map<String, String> getCommonSignatureElement();

    String createSignature(Map<String, String> params);

    Map<String, String> getRequestHeader();

    Map<String, String> getRequestParams();
}
