/*
 * Enumerates the states of the IM connection, each with an integer code and a readable
 * description; codes zero and above cover idle, in-progress and live states, and negative codes
 * cover offline, kicked or rejected states.
 */
package com.ximalaya.ting.android.im.core.constants;

public enum IMConnectionStatus {

    IM_IDLE(0, "IM Service Not Start."),
    CONNECTING(1, "Connecting"),
    CONN_WAIT_JOIN(2, "Wait Join After TCP Link"),
    CONNECTED(3, "Connect Success."),
    TESTING(4, "HB Test Processing."),

    NO_NETWORK(-1, "Network is unavailable."),
    DISCONNECTED(-2, "Disconnected"),
    KICK_OUT(-3, "Login on the other device, and be kicked offline."),
    TOKEN_INCORRECT(-4, "Token incorrect."),

    ;

    public int code;
    public String description;

    IMConnectionStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
