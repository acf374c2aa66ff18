// Stand-in for the app's pub/sub backend, which is not in the tree: the socket server that the SDK
// (com.ximalaya.pubsubsdk) connects to after the address login (ApiServer's /pubsub/login). Frames and records
// as codec.FrameCodec defines them; join with UserLoginReq (the HTTP token), subscribe on topic
// soul_haven_im_topic (channels session_list_<uid>, chat_session_<sessionId>), the app's JSON requests answered
// from the shared ApiState, streamed AI replies (a plain stand-in computed from the user's message), session-list
// pushes, the type-1 signal, heartbeat and kick-out. Bound to 127.0.0.1 only.
package stubs.server

import XMC.Base.Interface.UserLoginReq
import XMC.Base.Interface.UserLoginRsp
import XMC.PubSub.Interface.BatchStopSubscribeReq
import XMC.PubSub.Interface.BatchStopSubscribeRsp
import XMC.PubSub.Interface.BatchSubscribeReq
import XMC.PubSub.Interface.BatchSubscribeRsp
import XMC.PubSub.Interface.SignalMessage
import XMC.PubSub.Interface.StartSubscribeReq
import XMC.PubSub.Interface.StartSubscribeRsp
import XMC.PubSub.Interface.StopSubscribeReq
import XMC.PubSub.Interface.StopSubscribeRsp
import XMC.PubSub.Interface.StreamResumeMessage
import codec.FrameBuilder
import codec.FrameCodec
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import logrecord.LogRecord
import okio.buffer
import okio.source
import stubs.server.ApiState.Message
import stubs.server.ApiState.Session
import stubs.server.ApiState.User
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Accepts loopback socket connections, one pooled thread per connection, and handles each decoded
 * frame; a connection must first join with a token that maps to the same user id before anything
 * but pings is handled. Subscriptions are granted only for that user's session-list channel or a
 * chat-session channel of a session the user owns, and pushes go only to that user's connections
 * holding the channel. Other requests are answered from ApiState while holding its lock, under the
 * request's name with "Req" changed to "Rsp", and any follow-up push runs after the reply. An AI
 * reply is split into at most four pieces that a single timer thread appends every 150 ms, sending
 * a chunk to each listening connection and pushing the finished message and session list at the
 * end. start() must run before use, because it points ApiState's pub/sub address and its memory
 * and session listeners at this server.
 */
class PubSubServer(val state: ApiState) {
    private class Fail(val code: Int, msg: String) : Exception(msg)

    /** A JSON reply, and what follows once it is written (a push of the session list, or the reply's stream). */
    private class Answer(val body: Map<String, Any?>, val then: (() -> Unit)? = null, val stream: Stream? = null)

    private inner class Conn(val socket: Socket) {
        @Volatile var user: User? = null
        var deviceId = ""
        val channels: MutableSet<String> = ConcurrentHashMap.newKeySet()

        fun send(r: LogRecord) = synchronized(this) {
            try { socket.getOutputStream().apply { write(FrameCodec.encode(r)); flush() } } catch (e: IOException) { close() }
        }

        fun close() { conns.remove(this); runCatching { socket.close() } }
    }

    /** An AI reply being written: its pieces go out one by one to every (connection, requestId) that asked for it. */
    private class Stream(val question: Message, val ai: Message, val pieces: List<String>) {
        var sent = 0
        val listeners = CopyOnWriteArrayList<Pair<Conn, Long>>()
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val conns = CopyOnWriteArraySet<Conn>()
    private val streams = ConcurrentHashMap<Long, Stream>()           // by the AI message's msgId
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-pubsub").apply { isDaemon = true } }
    private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-pubsub-stream").apply { isDaemon = true } }
    private val signalSeq = AtomicLong()
    private var server: ServerSocket? = null

    /** Starts on 127.0.0.1 (port 0 takes a free port) and tells the address login where it is. Returns the port. */
    fun start(port: Int = 0): Int {
        val s = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        server = s
        state.pubSubHost = "127.0.0.1"
        state.pubSubPort = s.localPort
        state.memoryListener = { m -> push(m.userId, "chat_session_${m.sessionId}", "MemoryMessage", gson.toJson(m)) }
        state.sessionListener = { uid -> signal(uid, 1, "") }
        pool.execute { while (!s.isClosed) runCatching { s.accept() }.onSuccess { c -> Conn(c).also(conns::add).let { pool.execute { serve(it) } } } }
        return s.localPort
    }

    fun stop() { server?.close(); server = null; conns.forEach { it.close() } }

    /** Test hook: names of requests that are read and never answered. */
    val unanswered: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Test hook: closes every connection of this user without a word, as a broken link would. */
    fun drop(userId: Long) = conns.filter { it.user?.userId == userId }.forEach { it.close() }

    /** Tells every connection of this user that it was logged in elsewhere, and closes them. */
    fun kickOut(userId: Long) = conns.filter { it.user?.userId == userId }.forEach(::kick)

    private fun kick(c: Conn) { c.send(LogRecord(FrameBuilder.KICK_OUT, ByteArray(0))); c.close() }

    private fun serve(c: Conn) {
        val source = c.socket.getInputStream().source().buffer()
        try {
            while (true) handle(c, FrameCodec.decode(source) ?: continue)
        } catch (e: IOException) {
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            c.close()
            streams.values.forEach { s -> s.listeners.removeIf { it.first === c } }
        }
    }

    private fun reply(req: LogRecord, name: String, bytes: ByteArray, extern: MutableMap<String, ByteArray>? = null) =
        LogRecord(name, bytes).apply { requestId = req.requestId; headers = req.headers; externInfo = extern }

    private fun handle(c: Conn, r: LogRecord) {
        val user = c.user
        when {
            r.messageName == FrameBuilder.PING -> c.send(LogRecord(FrameBuilder.PONG, ByteArray(0)))
            r.messageName == UserLoginReq::class.java.name -> join(c, r)
            user == null -> Unit                                           // nothing passes before the join
            r.messageName in unanswered -> Unit
            r.messageName == StartSubscribeReq::class.java.name -> StartSubscribeReq.ADAPTER.decode(r.contentData).subscribe.let {
                val ok = subscribe(c, user, it.topic, it.channel)
                c.send(reply(r, StartSubscribeRsp::class.java.name, StartSubscribeRsp(if (ok) 0 else 403, if (ok) "success" else "无权订阅", it).encode()))
            }
            r.messageName == BatchSubscribeReq::class.java.name -> BatchSubscribeReq.ADAPTER.decode(r.contentData).subscribes.let { list ->
                val ok = list.map { subscribe(c, user, it.topic, it.channel) }.all { it }
                c.send(reply(r, BatchSubscribeRsp::class.java.name, BatchSubscribeRsp(if (ok) 0 else 403, if (ok) "success" else "无权订阅").encode()))
            }
            r.messageName == StopSubscribeReq::class.java.name -> StopSubscribeReq.ADAPTER.decode(r.contentData).unsubscribe.let {
                c.channels.remove(it.channel)
                c.send(reply(r, StopSubscribeRsp::class.java.name, StopSubscribeRsp(0, "success", it).encode()))
            }
            r.messageName == BatchStopSubscribeReq::class.java.name -> {
                BatchStopSubscribeReq.ADAPTER.decode(r.contentData).unsubscribes.forEach { c.channels.remove(it.channel) }
                c.send(reply(r, BatchStopSubscribeRsp::class.java.name, BatchStopSubscribeRsp(0, "success").encode()))
            }
            r.messageName == StreamResumeMessage::class.java.name -> resume(c, user, r)
            else -> request(c, user, r)
        }
    }

    /** The login's token must be a valid HTTP token of that user. A login on another device kicks the older connections. */
    private fun join(c: Conn, r: LogRecord) {
        val req = UserLoginReq.ADAPTER.decode(r.contentData)
        val user = synchronized(state) { state.userByToken(req.token) }?.takeIf { it.userId == req.user_id }
        c.send(reply(r, UserLoginRsp::class.java.name, UserLoginRsp(if (user != null) 0 else 401, if (user != null) "success" else "token无效").encode()))
        if (user == null) return
        conns.filter { it !== c && it.user?.userId == user.userId && it.deviceId != req.device_id.orEmpty() }.forEach(::kick)
        c.deviceId = req.device_id.orEmpty()
        c.user = user
    }

    private fun subscribe(c: Conn, user: User, topic: String, channel: String): Boolean {
        val ok = topic == TOPIC && (channel == "session_list_${user.userId}" ||
            channel.startsWith("chat_session_") && synchronized(state) { state.sessionOf(user, channel.removePrefix("chat_session_")) } != null)
        if (ok) c.channels += channel
        return ok
    }

    // ---------------------------------------------------------------- pushes
    private fun push(userId: Long, channel: String, name: String, json: String) = conns
        .filter { it.user?.userId == userId && channel in it.channels }
        .forEach { it.send(LogRecord(name, json.toByteArray()).apply { headers = mapOf("topic" to TOPIC.toByteArray(), "channel" to channel.toByteArray()) }) }

    private fun pushSessions(userId: Long) {
        val json = synchronized(state) { state.users[userId]?.let { gson.toJson(ok("sessions" to sessionList(it))) } } ?: return
        push(userId, "session_list_$userId", "ChatSessionListRsp", json)
    }

    /** A signal to every connection of the user (type 1: reload the session list). */
    fun signal(userId: Long, type: Int, msg: String) = conns.filter { it.user?.userId == userId }
        .forEach { it.send(LogRecord(SignalMessage::class.java.name, SignalMessage(signalSeq.incrementAndGet(), BIZ_ID, type, msg).encode())) }

    // ---------------------------------------------------------------- the app's JSON requests
    private fun ok(vararg fields: Pair<String, Any?>) = mapOf("code" to 0, "message" to "success") + fields

    private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.l(k: String) = s(k)?.toLongOrNull() ?: throw Fail(400, "参数错误: $k")

    private fun request(c: Conn, user: User, r: LogRecord) {
        val body = runCatching { JsonParser.parseString(String(r.contentData, Charsets.UTF_8)).asJsonObject }.getOrDefault(JsonObject())
        val streaming = r.externInfo?.get("response_mode")?.let { String(it) } == "streaming"
        val (json, answer) = try {
            synchronized(state) { answer(user, r.messageName, body, r.requestId).let { gson.toJson(it.body) to it } }
        } catch (e: Exception) {
            gson.toJson(mapOf("code" to ((e as? Fail)?.code ?: 500), "message" to (e.message ?: e.toString()))) to null
        }
        val extern = if (streaming) mutableMapOf("response_mode" to "streaming".toByteArray()) else null
        c.send(reply(r, r.messageName.removeSuffix("Req") + "Rsp", json.toByteArray(), extern))
        answer?.then?.invoke()
        answer?.stream?.let { if (streaming) it.listeners += c to r.requestId; stream(it) }
    }

    private fun answer(user: User, name: String, b: JsonObject, requestId: Long): Answer {
        fun session() = state.sessionOf(user, b.s("sessionId")) ?: throw Fail(404, "会话不存在")
        fun message(s: Session, id: Long) = state.messagesOf(s.sessionId).firstOrNull { it.msgId == id } ?: throw Fail(404, "消息不存在")
        fun charge(s: Session, inspiration: Boolean) = state.llms.firstOrNull { it.id == s.llmId }
            ?.let { if (inspiration) it.inspirationPoints else it.chatPoints }
            ?.let { if (!state.charge(user, it.toLong(), if (inspiration) "灵感回复" else "聊天")) throw Fail(1200, "贝壳余额不足") }
        val changed = { pushSessions(user.userId) }
        return when (name) {
            "ChatSessionListReq" -> Answer(ok("sessions" to sessionList(user).take(b.s("count")?.toIntOrNull() ?: 20)))
            "CreateSessionReq" -> {
                state.characters[b.l("characterId")] ?: throw Fail(404, "角色不存在")
                val (s, isNew) = state.createSession(user, b.l("characterId"), b.s("LLMId")?.toIntOrNull() ?: 0, b.s("forceCreate").toBoolean())
                Answer(ok("data" to mapOf("sessionId" to s.sessionId), "isNewSession" to isNew), changed)
            }
            "DelSessionReq" -> { state.deleteSession(session()); Answer(ok(), changed) }
            // Whether a new session makes sense: the current one has a message of the user's.
            "QueryUserHistoryReq" -> if (state.messagesOf(session().sessionId).any { it.direct == 0 }) Answer(ok())
                else throw Fail(1, "当前会话还没有聊天记录")
            "QueryMessageReq" -> Answer(ok("chatMessage" to message(session(), b.l("msgId"))))
            "EditMessageReq" -> {
                val m = message(session(), b.l("msgId"))
                m.content = b.s("content")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "内容不能为空")
                Answer(ok("data" to m), changed)
            }
            "FeedbackMsgReq" -> {
                val m = message(session(), b.l("msgId"))
                b.s("upvote")?.let { m.upvote = it.toBoolean() }
                b.s("respond")?.let { m.respond = it.toBoolean() }
                Answer(ok("chatMessage" to m))
            }
            "ChatReadReq" -> { state.messagesOf(session().sessionId).forEach { it.isRead = true }; Answer(ok(), changed) }
            // msgId 0: the newest page; else the page before that message. Oldest first (notices newest first).
            "HistoryMsgReq" -> {
                val cursor = b.s("msgId")?.toLongOrNull() ?: 0L
                val all = state.messagesOf(session().sessionId).filter { cursor == 0L || it.msgId < cursor }
                // The notice session pages newest first (its list walks back from the last of a page).
                Answer(ok("messages" to all.takeLast(b.s("count")?.toIntOrNull() ?: 20).let { if (session().characterId == 0L) it.reversed() else it }))
            }
            "InspirationReq" -> {
                val s = session()
                charge(s, true)
                val c = state.characters[s.characterId]
                val last = state.messagesOf(s.sessionId).lastOrNull { it.direct == 1 && it.content.isNotBlank() }?.content?.take(12)
                Answer(ok("inspirations" to listOfNotNull(last?.let { "你说「$it」，是什么意思呀？" },
                    "${c?.nickname ?: "你"}，能给我讲讲你自己吗？", "今天过得怎么样？", c?.tags?.firstOrNull()?.let { "我们聊聊$it 吧" })))
            }
            "ChatMsgReq" -> {
                val s = session()
                val content = b.s("content")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "内容不能为空")
                charge(s, false)
                val q = state.addMessage(s, 0, content, b.s("localMsgId")?.toLongOrNull() ?: 0)
                val ai = state.addMessage(s, 1, "", relationId = q.msgId)
                Answer(ok("reqMsgId" to q.msgId, "data" to ai), stream = startReply(q, ai, requestId, false))
            }
            "FreshAiReq" -> {
                val s = session()
                val ai = message(s, b.l("msgId")).takeIf { it.direct == 1 } ?: throw Fail(400, "只能重新生成AI回复")
                val q = message(s, ai.relationId ?: b.l("reqMsgId"))
                if (streams.containsKey(ai.msgId)) throw Fail(1, "回复生成中")
                charge(s, false)
                ai.content = ""; ai.upvote = false; ai.respond = false
                Answer(ok("data" to ai), stream = startReply(q, ai, requestId, true))
            }
            else -> throw Fail(404, "未知请求 $name")
        }
    }

    // ---------------------------------------------------------------- AI replies
    /** Marks both messages in progress and answers with the AI message; the reply is then written piece by piece. */
    private fun startReply(q: Message, ai: Message, requestId: Long, again: Boolean): Stream {
        q.status = 2; ai.status = 2; ai.isStreaming = 1; ai.isExistMessageChunk = true; ai.isRead = false
        q.requestId = requestId; ai.requestId = requestId
        val name = state.characters[ai.characterId]?.nickname ?: "我"
        val text = (if (again) "换个说法：" else "") + "你说「${q.content}」，我认真听了。" +
            "我是$name，这件事让我想了想，" + "我愿意一直陪你聊下去。" + "还有什么想告诉我的吗？"
        val st = Stream(q, ai, text.chunked((text.length + 3) / 4))
        streams[ai.msgId] = st
        return st
    }

    /** Pushes the AI message (in progress), then one piece every 150 ms; the answer itself is sent by request(). */
    private fun stream(st: Stream) {
        push(st.ai.userId, "chat_session_${st.ai.sessionId}", "ChatMessage", synchronized(state) { gson.toJson(st.ai) })
        timer.schedule({ tick(st) }, 150, TimeUnit.MILLISECONDS)
    }

    private fun tick(st: Stream) {
        val final = synchronized(st) {
            val final = synchronized(state) {
                st.ai.content += st.pieces[st.sent++]
                if (st.sent == st.pieces.size) { st.ai.status = 1; st.question.status = 1; gson.toJson(st.ai) } else null
            }
            st.listeners.forEach { (c, id) -> c.send(fragment(st, id, st.sent, false)) }
            if (final != null) streams.remove(st.ai.msgId)
            final
        }
        if (final == null) { timer.schedule({ tick(st) }, 150, TimeUnit.MILLISECONDS); return }
        push(st.ai.userId, "chat_session_${st.ai.sessionId}", "ChatMessage", final)
        pushSessions(st.ai.userId)
    }

    /**
     * Fragment [seq] of the reply: the first is "started", the last "finished" (status 1, isLast, the whole text);
     * a resumed one carries the text so far.
     */
    private fun fragment(st: Stream, requestId: Long, seq: Int, resumed: Boolean): LogRecord {
        val json = synchronized(state) {
            val last = st.sent == st.pieces.size && seq == st.sent
            gson.toJson(mapOf("msgId" to st.ai.msgId, "sessionId" to st.ai.sessionId, "userId" to st.ai.userId,
                "characterId" to st.ai.characterId, "chunkIndex" to seq, "status" to if (last) 1 else 0, "isLast" to last,
                "content" to if (last || resumed) st.ai.content else st.pieces[seq - 1], "relationId" to st.ai.relationId,
                "sourceType" to 0, "createTime" to st.ai.sendTime))
        }
        val extern = mutableMapOf("response_mode" to "streaming".toByteArray(), "seqNo" to seq.toString().toByteArray())
        when {
            seq == st.pieces.size -> extern["streamStatus"] = "finished".toByteArray()
            seq == 1 && !resumed -> extern["streamStatus"] = "started".toByteArray()
        }
        if (resumed) extern["streamResume"] = "true".toByteArray()
        return LogRecord("ChatMessageChunk", json.toByteArray()).apply {
            this.requestId = requestId
            headers = mapOf("topic" to TOPIC.toByteArray(), "channel" to "chat_session_${st.ai.sessionId}".toByteArray())
            externInfo = extern
        }
    }

    /**
     * StreamResumeMessage: the stream of that requestId (or of that question / AI message id) from where it is now;
     * a finished reply comes back whole at once.
     */
    private fun resume(c: Conn, user: User, r: LogRecord) {
        val id = r.requestId
        val st = streams.values.firstOrNull { it.ai.userId == user.userId && (it.ai.requestId == id || it.question.msgId == id || it.ai.msgId == id) }
            ?: synchronized(state) {
                state.messages.lastOrNull { it.userId == user.userId && it.direct == 1 && (it.requestId == id || it.relationId == id || it.msgId == id) }
                    ?.let { ai -> Stream(state.messages.firstOrNull { it.msgId == ai.relationId } ?: ai, ai, listOf(ai.content)).also { it.sent = 1 } }
            }
        if (st == null) {
            c.send(reply(r, "StreamResumeRsp", gson.toJson(mapOf("code" to 404, "message" to "没有可恢复的回复")).toByteArray()))
            return
        }
        synchronized(st) {
            c.send(fragment(st, id, st.sent, true))
            if (st.sent < st.pieces.size && st.listeners.none { it.first === c && it.second == id }) st.listeners += c to id
        }
    }

    /** The user's conversations: the active session with each character, latest first. */
    private fun sessionList(user: User) = (state.activeSession.filterKeys { it.first == user.userId }.values
        .mapNotNull { state.sessionOf(user, it) } + state.noticeSession(user))
        .map { s -> s to state.messagesOf(s.sessionId) }
        .sortedByDescending { (s, msgs) -> msgs.lastOrNull()?.sendTime ?: s.createTime }
        .map { (s, msgs) ->
            val c = state.characters[s.characterId]
            mapOf("sessionId" to s.sessionId, "characterId" to s.characterId, "createTime" to s.createTime,
                "unreadCount" to msgs.count { it.direct == 1 && !it.isRead }, "sessionType" to if (s.characterId == 0L) 0 else 1, "latestMessage" to msgs.lastOrNull(),
                "sourceType" to 0, "characterName" to c?.nickname.orEmpty(), "characterAvatarUrl" to state.url(c?.avatar.orEmpty()),
                "isPrivate" to false)
        }

    companion object {
        const val TOPIC = "soul_haven_im_topic"
        const val BIZ_ID = 4                                               // BizType.BIZ_ID_XIN_YU
    }
}
