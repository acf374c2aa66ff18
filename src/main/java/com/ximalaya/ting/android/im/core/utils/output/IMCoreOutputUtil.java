/*
 * Maps numeric status codes to Chinese user-facing messages, held in a static table filled by an
 * instance initializer. getMessage looks a code up and falls back to a generic network-service
 * error text for any code not in the table.
 */
package com.ximalaya.ting.android.im.core.utils.output;

import java.util.HashMap;
import java.util.Map;

public abstract class IMCoreOutputUtil {
    public static Map messages = new HashMap<Integer, String>() {
        {
            put(10001, "系统初始化异常！");
            put(10002, "网络异常，无法连接！");
            put(10003, "连接中无法重复建链！");
            put(10004, "建链输入参数异常！");
            put(10005, "业务鉴权失败！");
            put(10006, "业务鉴权服务异常！");

            put(10007, "建链尝试超时！");
            put(10014, "发送消息等待超时！");
            put(10008, "连接服务被踢出！");
            put(10015, "网络异常断链！");

            put(10013, "不能重复发送同一消息！");
            put(10016, "服务负载过大，等待空间已满！");
            put(10009, "连接服务负载过大，异常登出！");


            put(-100, "网络服务异常！");
        }
    };


    public static String getMessage(int code) {
        // The int is autoboxed to Integer to match the table's keys; for example, 10005 yields the
        // business-auth-failure text and an unlisted code such as 1 yields the fallback.
        String message = (String) messages.get(code);
        return message != null ? message : "网络服务异常!";
    }
}
