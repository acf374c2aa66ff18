// Stand-in for the app's backend, which is not in the tree: the in-memory state behind the stand-in
// HTTP API (ApiServer), kept apart so that the pub/sub stand-in can share it (sessions, messages, memories,
// balances). Seeded from stubs/server/seed.json; everything else is computed from requests. Callers lock the
// state object (synchronized(state)) around each request.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class ApiState(val seed: JsonObject) {
    class User(val userId: Long, val phone: String, var nickname: String, var avatar: String, var gender: Int, val inviteCode: String) {
        var freeBalance = 0L; var paidBalance = 0L; var freeExpireAt = 0L
        var aiUpvote = true; var invitedBy: Long? = null; var cancelled = false; var deviceId: String? = null
        val pinned = mutableListOf<Long>()                       // pinned own characters, in pin order
    }

    class Character(
        val characterId: Long, var authorUid: Long, val nickname: String, val gender: Int, val avatar: String,
        val imageUrl: String, val description: String, val briefIntro: String, val tags: List<String>,
        val roleSetting: String, val sceneSetting: String, val firstMessage: String, val llmId: Int,
        var chatCount: Long, var status: Int, val createdAt: Long,
    )

    class Llm(val id: Int, val name: String, val description: String, val chatPoints: Int, val inspirationPoints: Int)

    class Session(val sessionId: String, val userId: Long, val characterId: Long, var llmId: Int, val createTime: Long) {
        var comment: String? = null; var pinned = false; var deleted = false
    }

    /** Field names are those of the app's ChatMessage JSON, so the pub/sub stand-in can send it as is. */
    class Message(
        val msgId: Long, val localMsgId: Long, val userId: Long, val characterId: Long, val sessionId: String,
        var content: String, val sendTime: Long, val msgType: Int, val direct: Int, val senderType: Int,
        val relationId: Long?,
    ) {
        var requestId = 0L; var isRead = direct == 0; var upvote = false; var respond = false; var msgSubtype = 0
        // A chat message stored with its text holds it whole (one chunk); an AI reply being written starts empty.
        // Notices (type 3) are no streamed chat: they carry no chunk.
        var status = 1; var sourceType = 0; var isStreaming = 0; var isExistMessageChunk = content.isNotEmpty() && msgType != 3
        var localStatus = 1; var showAiUpvote = false
    }

    /** Field names are those of the app's MemoryMessage / Memory JSON; memoryId is the id as text. */
    class Memory(
        val id: Long, val userId: Long, val characterId: Long, val sessionId: String, var content: String,
        val memoryTime: Long, val createTimestamp: Long,
    ) {
        val memoryId = id.toString(); var isImportant = false; var isOptimized = false; var originalIds: String? = null
        val sourceType = 0; var status = 0; var isRead = false; var updateTimestamp = createTimestamp
        @Transient var deleted = false
    }

    class Identity(val id: Long, val userId: Long, val characterId: Long, var name: String, var gender: Int, var avatar: String, var desc: String)
    class Order(val cashierOrderNo: String, val merchantOrderNo: String, val userId: Long, val spuId: Long, val payType: Int,
                val amount: String, val shells: Long, val title: String) { var paidAt = 0L }
    class Txn(val id: Long, val userId: Long, val title: String, val amount: Long, val currencyType: Int, val time: Long,
              val orderNo: String?, val sourceType: Int, val sourceDesc: String)
    class Upload(val bytes: ByteArray, val contentType: String, val name: String)

    /** Set by ApiServer.start; seed paths starting with "/" are served by that server. */
    var baseUrl = ""
    /** Address the app's pub/sub address login hands out (set by the pub/sub stand-in when it starts). */
    var pubSubHost = "127.0.0.1"; var pubSubPort = 0
    /** Called with each new or merged memory, so the pub/sub stand-in can push a MemoryMessage. */
    var memoryListener: ((Memory) -> Unit)? = null
    /** Called with the user id after the HTTP API changed that user's sessions, so the pub/sub stand-in can signal the app. */
    var sessionListener: ((Long) -> Unit)? = null

    private val ids = AtomicLong(100000)
    fun nextId() = ids.incrementAndGet()
    fun conf(key: String) = seed.getAsJsonObject("settings").get(key)
    fun url(path: String) = if (path.startsWith("/")) baseUrl + path else path

    val users = LinkedHashMap<Long, User>()
    val tokens = HashMap<String, Pair<Long, Long>>()            // token -> (userId, expireAt)
    val smsCodes = HashMap<String, Pair<String, Long>>()         // phone -> (code, expireAt)
    val devices = HashMap<String, String>()                      // deviceId -> channel
    val characters = LinkedHashMap<Long, Character>()
    val llms = seed.getAsJsonArray("llms").map { it.asJsonObject }.map {
        Llm(it["id"].asInt, it["name"].asString, it["description"].asString, it["chatPoints"].asInt, it["inspirationPoints"].asInt)
    }
    val sessions = LinkedHashMap<String, Session>()
    val activeSession = HashMap<Pair<Long, Long>, String>()      // (userId, characterId) -> sessionId
    val messages = ArrayList<Message>()
    val memories = ArrayList<Memory>()
    val identities = ArrayList<Identity>()
    val shares = HashMap<Long, Int>()                            // characterId -> share cards made
    val orders = ArrayList<Order>()
    val txns = ArrayList<Txn>()
    val uploads = HashMap<String, Upload>()
    val traceEvents = ArrayList<JsonObject>()                  // trace events taken in (serviceId, metaId, props, ...), in arrival order

    init {
        for (e in seed.getAsJsonArray("users").map { it.asJsonObject }) {
            newUser(User(e["userId"].asLong, sentPhone(e["phone"].asString), e["nickname"].asString, e["avatar"].asString, e["gender"].asInt, e["inviteCode"].asString))
        }
        val now = System.currentTimeMillis()
        for (e in seed.getAsJsonArray("characters").map { it.asJsonObject }) {
            val c = Character(e["characterId"].asLong, e["authorUid"].asLong, e["nickname"].asString, e["gender"].asInt,
                e["avatar"].asString, e["imageUrl"].asString, e["description"].asString, e["briefIntro"].asString,
                e["tags"].asJsonArray.map { it.asString }, e["roleSetting"].asString, e["sceneSetting"].asString,
                e["firstMessage"].asString, e["llmId"].asInt, e["chatCount"].asLong, e["status"].asInt,
                now - e["ageDays"].asLong * 86_400_000)
            characters[c.characterId] = c
        }
    }

    // ---------------------------------------------------------------- users and tokens
    fun userByToken(token: String?): User? {
        val (uid, expireAt) = tokens[token ?: return null] ?: return null
        if (expireAt < System.currentTimeMillis()) { tokens.remove(token); return null }
        return users[uid]?.takeIf { !it.cancelled }
    }

    fun issueToken(user: User): Pair<String, Long> {
        val token = UUID.randomUUID().toString().replace("-", "")
        val expireAt = System.currentTimeMillis() + conf("tokenHours").asLong * 3_600_000
        tokens[token] = user.userId to expireAt
        return token to expireAt
    }

    /** A phone as the app sends it (its String.encrypt(): Base64 of the number); users and SMS codes are kept under this form. */
    fun sentPhone(phone: String): String = Base64.getEncoder().encodeToString(phone.toByteArray())

    fun dropTokens(user: User) = tokens.values.removeIf { it.first == user.userId }

    fun issueSmsCode(phone: String): String {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        smsCodes[phone] = code to System.currentTimeMillis() + 5 * 60_000
        return code
    }

    /** A code matches once, for the phone it was sent to, within 5 minutes. */
    fun takeSmsCode(phone: String, code: String): Boolean {
        val (sent, expireAt) = smsCodes[phone] ?: return false
        if (sent != code || expireAt < System.currentTimeMillis()) return false
        smsCodes.remove(phone)
        return true
    }

    /** The user of this phone; a new user gets the registration shells, and an inviter the invite reward. */
    fun userForPhone(phone: String, inviteCode: String): Pair<User, String?> {
        users.values.firstOrNull { it.phone == phone && !it.cancelled }?.let { return it to null }
        val id = nextId()
        val user = newUser(User(id, phone, "用户$id", "", 0, (10_000_000 + id).toString()))   // 8 digits, as the app's invite field takes
        if (inviteCode.isBlank()) return user to null
        val inviter = users.values.firstOrNull { it.inviteCode.equals(inviteCode, true) && !it.cancelled }
            ?: return user to "邀请码无效"
        user.invitedBy = inviter.userId
        credit(user, conf("inviteReward").asLong, 2, "邀请码注册奖励", null, 2)
        credit(inviter, conf("inviteReward").asLong, 2, "邀请好友奖励", null, 2)
        return user to "邀请成功，获得${conf("inviteReward").asLong}贝壳"
    }

    /** A registered user gets the registration shells, free ones that expire. */
    private fun newUser(user: User) = user.also {
        users[it.userId] = it
        it.freeExpireAt = System.currentTimeMillis() + conf("freeShellDays").asLong * 86_400_000
        credit(it, conf("registrationReward").asLong, 2, "注册奖励", null, 1)
    }

    // ---------------------------------------------------------------- shells
    fun credit(user: User, amount: Long, currencyType: Int, title: String, orderNo: String?, sourceType: Int) {
        if (currencyType == 1) user.paidBalance += amount else user.freeBalance += amount
        txns += Txn(nextId(), user.userId, title, amount, currencyType, System.currentTimeMillis(), orderNo, sourceType, title)
    }

    /** Spends free shells first, then paid ones; false (nothing spent) when the balance is short. */
    fun charge(user: User, amount: Long, title: String): Boolean {
        expireFree(user)
        if (user.freeBalance + user.paidBalance < amount) return false
        val free = minOf(user.freeBalance, amount)
        if (free > 0) { user.freeBalance -= free; txns += Txn(nextId(), user.userId, title, -free, 2, System.currentTimeMillis(), null, 3, title) }
        if (amount > free) { user.paidBalance -= amount - free; txns += Txn(nextId(), user.userId, title, free - amount, 1, System.currentTimeMillis(), null, 3, title) }
        return true
    }

    fun expireFree(user: User) {
        if (user.freeBalance > 0 && user.freeExpireAt in 1 until System.currentTimeMillis()) {
            txns += Txn(nextId(), user.userId, "贝壳过期", -user.freeBalance, 2, System.currentTimeMillis(), null, 4, "免费贝壳过期")
            user.freeBalance = 0
        }
    }

    fun markPaid(orderId: String): Boolean {
        val order = orders.firstOrNull { it.cashierOrderNo == orderId || it.merchantOrderNo == orderId } ?: return false
        if (order.paidAt != 0L) return false
        order.paidAt = System.currentTimeMillis()
        credit(users.getValue(order.userId), order.shells, 1, order.title, order.merchantOrderNo, 5)
        return true
    }

    // ---------------------------------------------------------------- sessions, messages, memories
    fun identityFor(user: User, characterId: Long) = identities.firstOrNull { it.userId == user.userId && it.characterId == characterId }
        ?: Identity(nextId(), user.userId, characterId, user.nickname, user.gender, user.avatar, "").also { identities += it }

    fun sessionOf(user: User, sessionId: String?) = sessions[sessionId]?.takeIf { it.userId == user.userId && !it.deleted }

    fun isActive(s: Session) = activeSession[s.userId to s.characterId] == s.sessionId

    /** The active session with this character, or a new one (then active) when there is none or forceCreate. */
    fun createSession(user: User, characterId: Long, llmId: Int, forceCreate: Boolean): Pair<Session, Boolean> {
        val character = characters.getValue(characterId)
        if (!forceCreate) sessionOf(user, activeSession[user.userId to characterId])?.let { return it to false }
        val s = Session("s" + nextId(), user.userId, characterId, if (llmId > 0) llmId else character.llmId, System.currentTimeMillis())
        sessions[s.sessionId] = s
        activeSession[user.userId to characterId] = s.sessionId
        if (character.firstMessage.isNotBlank()) addMessage(s, 1, character.firstMessage)
        return s to true
    }

    fun deleteSession(s: Session) {
        s.deleted = true
        if (isActive(s)) activeSession.remove(s.userId to s.characterId)
        sessions.values.lastOrNull { it.userId == s.userId && it.characterId == s.characterId && !it.deleted }
            ?.let { activeSession[s.userId to s.characterId] = it.sessionId }
    }

    fun messagesOf(sessionId: String) = messages.filter { it.sessionId == sessionId }

    /** direct 0 = the user's message (counts as a chat with the character and becomes a daily memory), 1 = the character's. */
    fun addMessage(s: Session, direct: Int, content: String, localMsgId: Long = 0, relationId: Long? = null): Message {
        val m = Message(nextId(), localMsgId, s.userId, s.characterId, s.sessionId, content, System.currentTimeMillis(),
            1, direct, if (direct == 0) 0 else 1, relationId)
        messages += m
        if (direct == 0) {
            characters[s.characterId]?.let { it.chatCount++ }
            val now = System.currentTimeMillis()
            addMemory(Memory(nextId(), s.userId, s.characterId, s.sessionId, "你提到：" + content.take(80), now, now))
        }
        return m
    }

    fun addMemory(m: Memory) { memories += m; memoryListener?.invoke(m) }

    /** The user's system notice session (no character, sessionType 0 in the list), made with the seed's notices on first use. */
    fun noticeSession(user: User) = sessions.getOrPut("n${user.userId}") {
        Session("n${user.userId}", user.userId, 0, 0, System.currentTimeMillis()).also { s ->
            seed.getAsJsonArray("notices")?.forEach { addNotice(s, it.asJsonObject.deepCopy()) }
        }
    }

    /** A notice is a message of type 3 whose content is the app's Article JSON (title, content, link); link paths are served here. */
    fun addNotice(s: Session, article: JsonObject): Message {
        val now = System.currentTimeMillis()
        article.getAsJsonObject("link")?.let { it.addProperty("url", url(it["url"].asString)) }
        article.addProperty("publishTime", now)
        return Message(nextId(), 0, s.userId, 0, s.sessionId, article.toString(), now, 3, 1, 1, null).also { messages += it }
    }

    fun memoriesOf(sessionId: String) = memories.filter { it.sessionId == sessionId && !it.deleted }

    /** Joins one day's memories of a session into one optimized memory; null when there are fewer than two. */
    fun mergeMemories(sessionId: String, day: String): Memory? {
        val fmt = SimpleDateFormat("yyyy-MM-dd")
        val group = memoriesOf(sessionId).filter { !it.isOptimized && fmt.format(Date(it.memoryTime)) == day }.sortedBy { it.memoryTime }
        if (group.size < 2) return null
        val first = group.first()
        val now = System.currentTimeMillis()
        val merged = Memory(nextId(), first.userId, first.characterId, sessionId, group.joinToString("；") { it.content.removePrefix("你提到：") }
            .let { "你提到：$it" }, first.memoryTime, now)
        merged.isOptimized = true
        merged.originalIds = group.joinToString(",") { it.id.toString() }
        merged.isImportant = group.any { it.isImportant }
        group.forEach { it.deleted = true }
        addMemory(merged)
        return merged
    }

    companion object {
        /** Reads the seed: system property stubs.seed, else stubs/server/seed.json in the working dir or a parent. */
        fun load(): ApiState {
            val file = System.getProperty("stubs.seed")?.let(::File) ?: generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/server/seed.json") }.firstOrNull { it.isFile }
                ?: error("stubs/server/seed.json not found from " + File("").absolutePath)
            return ApiState(JsonParser.parseString(file.readText()).asJsonObject)
        }
    }
}
