/*
 * Sends and routes three control broadcasts: bind service, update listen records and introduction.
 * Each action name ends with the package name, so only broadcasts built with the same name match.
 * The static senders post their broadcasts from TaskExecutor, and onReceive dispatches the
 * matching action to MmkvControlCenter. In the introduction handshake, a process whose
 * MmkvValueInfoCentreService is bound answers with a bind-service broadcast naming its service
 * class. The static packageName is shared by every method and is filled lazily from the first
 * non-null Context.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import control.MmkvControlCenter;

import executor.TaskExecutor;

public class MmkvControlBroadCastReceiver extends BroadcastReceiver {

    /**
     * Shared by the senders, createIntentFilter and onReceive; this class changes it only when it
     * is null or through setPackageName.
     */
    public static String packageName;

    public static String getPackageName(){
        return packageName;
    }

    public static String setPackageName(String pkgName){
        packageName = pkgName;
        return packageName;
    }

    /**
     * Returns null when the context or package name is unavailable, so callers must check before
     * registering. For package "a.b" the first action is "mmkv_control_bind_service_a.b".
     */
    public static IntentFilter createIntentFilter(Context context){
        if(null == context) return null;
        if(null == packageName){
            packageName = context.getPackageName();
        }
        if(null == packageName){
            return null;
        }
        IntentFilter controlIntentFilter = new IntentFilter();
        controlIntentFilter.addAction("mmkv_control_bind_service_" + packageName);
        controlIntentFilter.addAction("mmkv_update_listen_records_" + packageName);
        controlIntentFilter.addAction("mmkv_introduction_" + packageName);
        return controlIntentFilter;
    }

    /**
     * Runs later on TaskExecutor and sends nothing when the context or class name is null.
     */
    public static void sendBindServiceBroadcast(final Context context, final String serviceClassName){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(null == context || null == serviceClassName) return;
                if(null == getPackageName()){
                    setPackageName(context.getPackageName());
                }
                if(null == getPackageName()) return;
                Intent intent = new Intent();
                intent.setAction("mmkv_control_bind_service_" + getPackageName());
                intent.putExtra("extra_name_service_clazz_name", serviceClassName);
                context.sendBroadcast(intent);
            }
        });
    }

    public static void sendIntroductionBroadcast(final Context context){
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(null == context) return;
                if(null == getPackageName()){
                    setPackageName(context.getPackageName());
                }
                if(null == getPackageName()) return;
                Intent intent = new Intent();
                intent.setAction("mmkv_introduction_" + getPackageName());
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent) return;
        String action = intent.getAction();
        // The package name must be resolved before the action strings are built. A null action
        // equals none of them and is ignored.
        if(null == packageName){
            if(null == context) return;
            packageName = context.getPackageName();
        }
        if(null == packageName) return;
        String control_bind_service_action = "mmkv_control_bind_service_" + packageName;
        String update_listen_records_action = "mmkv_update_listen_records_" + packageName;
        String mmkv_introduction_action = "mmkv_introduction_" + packageName;


        if(control_bind_service_action.equals(action)){
            if(null == context) return;
            String serviceClassName = intent.getStringExtra("extra_name_service_clazz_name");
            // Binding goes through the application context rather than the receiver's own context.
            MmkvControlCenter.getInstance().bindService(context.getApplicationContext(), serviceClassName);
        }else if(update_listen_records_action.equals(action)){
            // Either value is null when its extra is missing and is passed on to
            // updateListenRecords as is.
            ArrayList<String> all_records = intent.getStringArrayListExtra("value_info_all_records");
            String serviceClassName = intent.getStringExtra("extra_name_service_clazz_name");
            MmkvControlCenter.getInstance().updateListenRecords(serviceClassName, all_records);
        }else if(mmkv_introduction_action.equals(action)){
            // Only a process whose centre service is bound replies, re-announcing its service
            // class so other processes can bind to it.
            if(MmkvValueInfoCentreService.isBound()){
                sendBindServiceBroadcast(context, MmkvValueInfoCentreService.getServiceClassName());
            }
        }

    }
}
