/*
 * Bound service that gathers ValueInfo updates from other processes into one static
 * ValueInfoRecords. The binder's updateValueInfo hands each value, together with that store, to
 * ValueInfoHandler, and getAllRecords returns the records. onBind and onUnbind set and clear the
 * store's bound flag, which MmkvControlBroadCastReceiver reads when answering introduction
 * broadcasts. onCreate announces the service class in a bind-service broadcast.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;

import java.util.ArrayList;
import java.util.List;

import core.IValueInfoService;

import handler.ValueInfoHandler;

import records.ValueInfoRecords;

public class MmkvValueInfoCentreService extends Service {

    /**
     * Static, so the records and bound flag are shared process-wide and are readable by the static
     * helpers without an instance.
     */
    public static ValueInfoRecords centreStore = new ValueInfoRecords();

    public ValueInfoHandler valueCentre;

    public static ValueInfoRecords getCentreStore() {
        return centreStore;
    }

    public static ValueInfoHandler getValueCentre(MmkvValueInfoCentreService service) {
        return service.valueCentre;
    }

    public static String getServiceClassName(){
        return centreStore.getServiceClassName();
    }

    public static boolean isBound(){
        return centreStore.getBoundFlag().get();
    }

    public MmkvValueInfoCentreService() {
        valueCentre = new ValueInfoHandler();
    }

    public Binder binder = new IValueInfoService.Stub() {

        //处理传入的ValueInfo
        @Override
        public void updateValueInfo(ValueInfo valueInfo) {
            // Null values are dropped before they reach the handler.
            if(null == valueInfo) return;
            if(null == getValueCentre(MmkvValueInfoCentreService.this)) return;
            getValueCentre(MmkvValueInfoCentreService.this).handle(getCentreStore(), valueInfo);
        }

        //获取全部记录
        @Override
        public List getAllRecords() {
            // The records are copied into a new list, so the caller gets a snapshot instead of the
            // store's own collection.
            List results = new ArrayList<>();
            results.addAll(getCentreStore().getRecords());
            return results;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        centreStore.getBoundFlag().set(true);
        return binder;
    }

    @Override
    public void onCreate() {
        MmkvControlBroadCastReceiver.sendBindServiceBroadcast(MmkvValueInfoCentreService.this, getServiceClassName());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        centreStore.getBoundFlag().set(false);
        return super.onUnbind(intent);
    }
}
