/*
 * Empty marker interface whose instances are passed to
 * IPushProcessWorkListener.onGuardBeforePushAutoInit.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface PushAutoInitGuard {}
