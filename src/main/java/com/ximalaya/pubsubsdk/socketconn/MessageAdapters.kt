/*
 * Maps each Wire message's fully qualified class name to its ProtoAdapter, so a name plus bytes
 * can be turned back into a message. registerAll fills the map with the login and pub/sub reply
 * types and must run before findAdapter can return anything. Registering a class again replaces
 * its adapter.
 */
package com.ximalaya.pubsubsdk.socketconn

import XMC.Base.Interface.UserLoginRsp
import XMC.PubSub.Interface.BatchStopSubscribeRsp
import XMC.PubSub.Interface.BatchSubscribeRsp
import XMC.PubSub.Interface.ClearSubscribeRsp
import XMC.PubSub.Interface.SignalMessage
import XMC.PubSub.Interface.StartSubscribeRsp
import XMC.PubSub.Interface.StopSubscribeRsp
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter

object MessageAdapters {
    private var adapters: HashMap<String, ProtoAdapter<*>> = HashMap()

    fun register(clazz: Class<*>, adapter: ProtoAdapter<*>) {
        adapters[clazz.name] = adapter
    }

    fun decode(pbAdapter: ProtoAdapter<*>, data: ByteArray): Message<*, *> {
        // The cast holds for every adapter added by registerAll, since each comes from a generated
        // Wire message class.
        return pbAdapter.decode(data) as Message<*, *>
    }

    fun findAdapter(s: String): ProtoAdapter<*>? = adapters[s]

    fun registerAll() {
        register(UserLoginRsp::class.java,UserLoginRsp.ADAPTER)
        register(BatchStopSubscribeRsp::class.java,BatchStopSubscribeRsp.ADAPTER)
        register(BatchSubscribeRsp::class.java,BatchSubscribeRsp.ADAPTER)
        register(ClearSubscribeRsp::class.java,ClearSubscribeRsp.ADAPTER)
        register(StartSubscribeRsp::class.java,StartSubscribeRsp.ADAPTER)
        register(StopSubscribeRsp::class.java,StopSubscribeRsp.ADAPTER)
        register(SignalMessage::class.java,SignalMessage.ADAPTER)
    }
}
