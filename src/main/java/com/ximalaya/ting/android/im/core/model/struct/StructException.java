/*
 * Declares a checked exception type that adds nothing beyond what Exception provides.
 */
package com.ximalaya.ting.android.im.core.model.struct;

public class StructException extends Exception {

}
