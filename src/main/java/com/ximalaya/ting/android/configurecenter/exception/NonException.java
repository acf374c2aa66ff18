/*
 * Checked exception whose message is always the fixed text given in the constructor; it carries no
 * group or item name.
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * 没有该配置项, or its value is not of the asked type
 */
public class NonException extends Exception {
    public NonException() {
        super("no such config item");
    }
}
