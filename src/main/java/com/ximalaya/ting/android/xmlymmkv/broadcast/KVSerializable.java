package com.ximalaya.ting.android.xmlymmkv.broadcast;

import java.io.Serializable;

/**
 * 广播传递的KV数据实体
 */
public class KVSerializable implements Serializable
{

    //key
    public String key;

}
