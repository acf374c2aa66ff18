/*
 * Handles an update broadcast whose "KV_Serializable" extra carries a KVSerializable, acting only
 * when its key is in this process's KeySets.updateKeys and looking up that key's update listener
 * in ListenerRegistry.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.p_2;

import com.ximalaya.ting.android.xmlymmkv.broadcast.KVSerializable;

import java.io.Serializable;

import keyset.KeySets;
import listener.ListenerRegistry;

/**
 * 更新广播接收者
 *
 */
public class UpdateBroadCastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Serializable serializable = intent.getSerializableExtra("KV_Serializable");
        KVSerializable kvSerializable = (KVSerializable) serializable;
        // A missing extra leaves kvSerializable null, so reading key throws a
        // NullPointerException.
        String key = kvSerializable.key;
        if(KeySets.updateKeys.contains(key)){
            p_2.a(ListenerRegistry.getInstance().getUpdateListeners().get(key));
            throw null;
        }

    }

}
