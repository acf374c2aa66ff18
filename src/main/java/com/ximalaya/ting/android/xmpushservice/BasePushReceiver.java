/*
 * Empty abstract base that lets a receiver type stand for IXmPushReceiver without adding any
 * members.
 */
package com.ximalaya.ting.android.xmpushservice;

public abstract class BasePushReceiver implements IXmPushReceiver {
}
