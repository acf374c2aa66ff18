/*
 * Single-method listener that receives a PushAutoInitGuard through onGuardBeforePushAutoInit.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface IPushProcessWorkListener<T> {

    void onGuardBeforePushAutoInit(PushAutoInitGuard guard);

}
