/*
 * Keeps the save, delete and update key sets in step across processes using two broadcast types.
 * Each receipt starts a thread running RefreshDispatchTask. On type 10 every process writes its
 * own sets into KeySetStore under names ending in its pid, and the process whose pid matches the
 * "key_pid" extra then starts SyncRefreshTask. That task unions every stored set and broadcasts
 * type 11 on "MMKV_BROADCAST_ACTION_REFRESH", after which each process reloads its KeySets from
 * the store.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import keyset.KeySetStore;
import keyset.KeySets;

/**
 * 多进程间通过广播同步KeySet数据 <br>
 * 类型10：各进程写入自己的KeySet数据，指定的进程合并所有进程的KeySet数据并发出类型11的广播<br>
 * 类型11：各进程刷新KeySet数据<br>
 */
public class GlobalRefreshBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("XmMMKV_RefreshBroadCast", "onReceive");
        // The work runs on a new thread, so onReceive returns at once and the store writes and
        // merging stay off the main thread.
        Thread thread = new Thread(new RefreshDispatchTask(context, intent));
        thread.start();
    }

    public class RefreshDispatchTask implements Runnable {

        public Context context;

        public Intent intent;

        public RefreshDispatchTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            // A missing extra yields 0, which matches neither branch, so nothing happens.
            int type = intent.getIntExtra("GLOBAL_REFRESH_TYE", 0);
            Log.i("XmMMKV_RefreshBroadCast", "Type: " + type);
            //请求Key
            if (10 == type) {
                //写入本进程的KeySet数据
                int myPid = Process.myPid();
                // With pid 1234 the entries become "key_save1234", "key_delete1234" and
                // "key_update1234", which syncKeySets later finds by prefix.
                KeySetStore.getInstance(context).putKeySet("key_save" + myPid, KeySets.saveKeys);
                KeySetStore.getInstance(context).putKeySet("key_delete" + myPid, KeySets.deleteKeys);
                KeySetStore.getInstance(context).putKeySet("key_update" + myPid, KeySets.updateKeys);
                //接收进程即为指定的进程时，合并所有进程的数据
                if (myPid == intent.getIntExtra("key_pid", myPid)) {
                    Thread thread = new Thread(new SyncRefreshTask(context));
                    thread.start();
                }
            } else if (11 == type) {
                //刷新本进程的数据
                KeySets.refresh(context,0);
                Log.i("XmMMKV_RefreshBroadCast", "UID: " + Process.myPid() + "   save:" + KeySets.saveCache.toString());
            }

        }

    }

    public class SyncRefreshTask implements Runnable {

        public Context context;

        public KeySetStore store;

        public SyncRefreshTask(Context context) {
            this.context = context;
            this.store = KeySetStore.getInstance(context);
        }

        /**
         * Sets are unioned by name prefix, so an earlier merged entry stored under the bare prefix
         * is included as well; the results are written back under the bare prefixes.
         */
        private void syncKeySets() {
            String[] keySetsKeys = store.allKeys();
            Set<String> saveKeys = new HashSet<>();
            Set<String> deleteKeys = new HashSet<>();
            Set<String> updateKeys = new HashSet<>();
            for (int index = 0; index < keySetsKeys.length; index++) {
                String k = keySetsKeys[index];
                if (k.startsWith("key_save")) {
                    saveKeys.addAll(store.getKeySet(k));
                }
                if (k.startsWith("key_delete")) {
                    deleteKeys.addAll(store.getKeySet(k));
                }
                if (k.startsWith("key_update")) {
                    updateKeys.addAll(store.getKeySet(k));
                }
            }
            store.putMergedKeySet("key_save", saveKeys);
            store.putMergedKeySet("key_delete", deleteKeys);
            store.putMergedKeySet("key_update", updateKeys);
        }

        @Override
        public void run() {

            try {
                // The short pause and the reload happen before merging, so sets that other
                // processes wrote after this store instance was created are read in.
                Thread.sleep(15);
            } catch (Exception e) {
                Log.e("XmMMKV_RefreshBroadCast", e.getMessage());
            }
            store.reload();
            syncKeySets();

            Intent intent = new Intent();
            //通知所有进程刷新数据
            intent.putExtra("GLOBAL_REFRESH_TYE", 11);
            intent.setAction("MMKV_BROADCAST_ACTION_REFRESH");
            this.context.sendBroadcast(intent);
        }

    }
}
