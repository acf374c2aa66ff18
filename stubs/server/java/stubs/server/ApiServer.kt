// Stand-in for the app's backend, which is not in the tree: the HTTP API that the app's data layer calls
// (paths and fields as the app's data sources and models use them), envelope {code, msg, data} with code 0 for
// success, in-memory state in ApiState. Bound to 127.0.0.1 only. A small HTTP/1.1 server on a plain socket,
// because the app calls the literal path "//logout", which the JDK's HttpServer cannot route.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stubs.server.ApiState.Session
import stubs.server.ApiState.User
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import javax.imageio.ImageIO

class ApiServer(val state: ApiState = ApiState.load()) {
    private class ApiError(val code: Int, msg: String) : Exception(msg)
    private class Unauthorized : Exception()
    private class Raw(val status: Int, val type: String, val bytes: ByteArray)

    private inner class Call(val path: String, val headers: Map<String, String>, val query: Map<String, String>, val body: ByteArray) {
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrDefault(JsonObject())
        }
        val token = headers["authorization"]?.removePrefix("Bearer")?.trim()
        /** The caller; 401 when the Bearer token is missing, unknown or expired. */
        val user: User by lazy { state.userByToken(token) ?: throw Unauthorized() }

        /** A query parameter or a field of the JSON body, as text. */
        fun s(k: String): String? = query[k] ?: json[k]?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        fun l(k: String) = s(k)?.toLongOrNull() ?: throw ApiError(400, "参数错误: $k")
        fun i(k: String, def: Int) = s(k)?.toIntOrNull() ?: def
        fun session() = state.sessionOf(user, s("sessionId")) ?: throw ApiError(404, "会话不存在")
        var rest = ""                                                 // the variable end of a prefix route's path
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val routes = HashMap<String, Call.() -> Any?>()
    private var socket: ServerSocket? = null
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-api").apply { isDaemon = true } }
    val baseUrl get() = state.baseUrl

    /** Starts on 127.0.0.1; port 0 takes a free port. Returns the port. */
    fun start(port: Int = 0): Int {
        val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        socket = server
        state.baseUrl = "http://127.0.0.1:${server.localPort}"
        pool.execute { while (!server.isClosed) runCatching { server.accept() }.onSuccess { c -> pool.execute { serve(c) } } }
        return server.localPort
    }

    fun stop() { socket?.close(); socket = null }

    /** For tests only (no HTTP route does this): the order is paid, and its shells credited. */
    fun markPaid(orderId: String): Boolean = synchronized(state) { state.markPaid(orderId) }

    // ---------------------------------------------------------------- HTTP/1.1 (keep-alive, Content-Length or chunked bodies)
    private fun serve(c: Socket) = c.use {
        val input = c.getInputStream().buffered()
        val out = c.getOutputStream()
        while (true) {
            // An empty line where a request line is due ends the connection here, unlike HTTP/1.1,
            // which lets a server skip empty lines that come before a request line.
            val line = readLine(input)?.takeIf { it.isNotEmpty() } ?: return
            val target = line.split(" ")[1]
            val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val body = when {
                headers["transfer-encoding"]?.contains("chunked") == true -> ByteArrayOutputStream().also { b ->
                    while (true) {
                        val n = readLine(input)!!.substringBefore(';').trim().toInt(16)
                        if (n == 0) { while (readLine(input)?.isNotEmpty() == true) Unit; break }
                        b.write(input.readNBytes(n)); readLine(input)
                    }
                }.toByteArray()
                else -> input.readNBytes(headers["content-length"]?.toInt() ?: 0)
            }
            val query = target.substringAfter('?', "").split('&').filter { it.isNotEmpty() }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            val r = handle(Call(target.substringBefore('?'), headers, query, body))
            out.write(("HTTP/1.1 ${r.status} ${if (r.status < 400) "OK" else "Error"}\r\nContent-Type: ${r.type}\r\n" +
                "Content-Length: ${r.bytes.size}\r\nConnection: keep-alive\r\n\r\n").toByteArray())
            out.write(r.bytes); out.flush()
            // Only an explicit "Connection: close" ends the loop, and every reply says keep-alive.
            // Under HTTP/1.0 a request without keep-alive closes the connection after one
            // response, but here the socket stays open because the request's version is never
            // read.
            if (headers["connection"].equals("close", true)) return
        }
    }

    private fun readLine(input: InputStream): String? {
        val b = ByteArrayOutputStream()
        while (true) {
            val ch = input.read()
            if (ch < 0) return if (b.size() == 0) null else b.toString(Charsets.UTF_8)
            if (ch == '\n'.code) return b.toString(Charsets.UTF_8).trimEnd('\r')
            b.write(ch)
        }
    }

    private fun handle(call: Call): Raw = try {
        val prefix = routes.keys.filter { it.endsWith("/") && call.path.startsWith(it) }.maxByOrNull { it.length }
        val route = routes[call.path] ?: prefix?.let { call.rest = call.path.removePrefix(it); routes[it] }
        if (route == null) envelope(404, "未知接口 ${call.path}", null, 404)
        else when (val data = synchronized(state) { route(call) }) { is Raw -> data; else -> envelope(0, "success", data) }
            .also { if (call.path == "/session/operation" || call.path.startsWith("/session/manage/") && !call.path.contains("/list/")) state.sessionListener?.invoke(call.user.userId) }
    } catch (e: Unauthorized) {
        envelope(401, "登录已过期，请重新登录", null, 401)
    } catch (e: ApiError) {
        envelope(e.code, e.message, null)
    } catch (e: Exception) {
        e.printStackTrace()
        envelope(500, e.toString(), null, 500)
    }

    private fun json(v: Any?, status: Int = 200) = Raw(status, "application/json; charset=utf-8", gson.toJson(v).toByteArray())
    private fun envelope(code: Int, msg: String?, data: Any?, status: Int = 200) = json(mapOf("code" to code, "msg" to msg, "data" to data), status)

    private fun route(vararg paths: String, h: Call.() -> Any?) = paths.forEach { routes[it] = h }
    private fun fail(code: Int, msg: String): Nothing = throw ApiError(code, msg)
    private fun day(t: Long) = SimpleDateFormat("yyyy-MM-dd").format(Date(t))

    /**
     * The trace events in an xlog batch: its records of type vtTrack / noTrack, whose logStr is the event's JSON. The
     * batch is gzip(length of the common-params JSON in 2 bytes, low byte first; that JSON; one record per line,
     * "time=..&&type=..&&subType=..&&sId=..[&&c={..}]&&logStr=<json>"). A batch the app XOR-ed with a key is not read.
     */
    private fun traceEvents(batch: ByteArray): List<JsonObject> {
        if (batch.size < 2 || batch[0] != 0x1f.toByte() || batch[1] != 0x8b.toByte()) return emptyList()
        val text = runCatching { GZIPInputStream(batch.inputStream()).readBytes() }.getOrNull()?.takeIf { it.size >= 2 } ?: return emptyList()
        val skip = 2 + ((text[0].toInt() and 0xff) or ((text[1].toInt() and 0xff) shl 8))
        if (skip > text.size) return emptyList()
        return String(text, skip, text.size - skip, Charsets.UTF_8).lines().mapNotNull { line ->
            val type = line.split("&&").firstOrNull { it.startsWith("type=") }?.removePrefix("type=")
            if (type != "vtTrack" && type != "noTrack") null
            else runCatching { JsonParser.parseString(line.substringAfter("&&logStr=")).asJsonObject }.getOrNull()
        }
    }

    // ---------------------------------------------------------------- JSON shapes the app parses
    private fun character(id: Long) = state.characters[id] ?: fail(404, "角色不存在")
    private fun author(c: ApiState.Character) = state.users[c.authorUid]
    private fun visible() = state.characters.values.filter { it.status == 3 }     // 3: public, the app's CharacterStatus.PUBLIC

    private fun roleInfo(c: ApiState.Character) = mapOf("characterId" to c.characterId, "nickname" to c.nickname, "gender" to c.gender,
        "avatar" to state.url(c.avatar), "imageUrl" to state.url(c.imageUrl), "status" to c.status)

    private fun myCharacter(c: ApiState.Character, owner: User?) = roleInfo(c) + mapOf("openDescription" to c.briefIntro, "tags" to c.tags,
        "chatCount" to c.chatCount, "pinStatus" to if (owner?.pinned?.contains(c.characterId) == true) 1 else 0,
        "pinnedOrder" to owner?.pinned?.indexOf(c.characterId)?.takeIf { it >= 0 }?.plus(1), "createdAt" to c.createdAt,
        "author" to author(c)?.nickname.orEmpty(), "qualityScore" to 80, "isRecommended" to (c.chatCount >= 1000))

    /** An author's characters, pinned ones first in pin order, then newest first. */
    private fun ownList(c: Call, owner: User, list: List<ApiState.Character>) = list
        .sortedWith(compareBy({ owner.pinned.indexOf(it.characterId).takeIf { n -> n >= 0 } ?: Int.MAX_VALUE }, { -it.createdAt }))
        .let { all -> Triple(all, c.i("pageNo", 1), c.i("pageSize", 18)) }.let { (all, p, size) ->
            mapOf("pagination" to pagination(all.size, p, size), "characterList" to page(all, p, size).map { myCharacter(it, owner) },
                "maxPinCount" to state.conf("maxPinCount").asInt, "currentPinCount" to owner.pinned.size)
        }

    private fun content(c: ApiState.Character) = mapOf("authorName" to author(c)?.nickname, "chatCount" to c.chatCount.toInt(),
        "desc" to c.briefIntro, "id" to c.characterId, "imageUrl" to state.url(c.imageUrl), "roleName" to c.nickname,
        "tagList" to c.tags, "bannerInfoList" to null, "contentType" to 1)

    private fun llm(id: Int) = state.llms.firstOrNull { it.id == id } ?: state.llms.first()

    private fun userInfo(u: User, token: String?) = state.expireFree(u).let {
        mapOf("userId" to u.userId, "nickname" to u.nickname, "avatar" to state.url(u.avatar), "token" to token, "gender" to u.gender,
            "balance" to (u.freeBalance + u.paidBalance).toString(), "bannerInfoVoList" to banners("userBanners"),
            "inviteResultMsg" to null, "taskLinkUrl" to state.url("/h5/task"))
    }

    private fun banners(key: String) = state.seed.getAsJsonArray(key).map { it.asJsonObject }
        .map { mapOf("bannerImageUrl" to state.url(it["bannerImageUrl"].asString), "bannerLinkUrl" to it["bannerLinkUrl"].asString) }

    private fun <T> page(list: List<T>, page: Int, size: Int) = list.drop(((page - 1).coerceAtLeast(0)) * size).take(size)
    private fun pagination(total: Int, page: Int, size: Int) = mapOf("page" to page, "pageSize" to size, "total" to total)

    private fun latest(s: Session) = state.messagesOf(s.sessionId).lastOrNull()?.let {
        mapOf("msgId" to it.msgId, "strMsgId" to it.msgId.toString(), "localMsgId" to it.localMsgId, "userId" to it.userId,
            "characterId" to it.characterId, "sessionId" to it.sessionId, "content" to it.content, "sendTime" to it.sendTime,
            "isRead" to it.isRead, "msgType" to it.msgType, "msgSubtype" to it.msgSubtype, "direct" to it.direct,
            "relationId" to it.relationId, "senderType" to it.senderType, "status" to it.status, "respond" to it.respond,
            "upvote" to it.upvote, "sourceType" to it.sourceType)
    }

    private fun memoryLimits() = state.conf("maxImportantMemoryCount").asInt

    private fun txn(t: ApiState.Txn) = mapOf("id" to t.id, "title" to t.title, "processedOrderTitle" to t.title,
        "transactionTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(t.time)),
        "amount" to (if (t.amount >= 0) "+" else "") + t.amount, "transactionType" to if (t.amount >= 0) 1 else 2,
        "currencyType" to t.currencyType, "eventId" to t.id.toString(), "context" to null, "orderNo" to t.orderNo,
        "fulfillOrderNo" to t.orderNo, "orderTitle" to t.title, "sourceType" to t.sourceType,
        "expireDate" to state.users[t.userId]?.takeIf { t.currencyType == 2 && t.amount > 0 }?.let { day(it.freeExpireAt) },
        "sourceDesc" to t.sourceDesc)

    private fun order(c: Call) = state.orders.firstOrNull { it.cashierOrderNo == c.rest || it.merchantOrderNo == c.rest }
        ?.takeIf { it.userId == c.user.userId } ?: fail(404, "订单不存在")

    init {
        // ------------------------------------------------------------ login and account
        route("/meta/report/channel/device") { headers["deviceid"]?.let { state.devices[it] = headers["x-channel"] ?: "official" }; null }
        route("/sms/code") {
            val phone = s("phone")?.takeIf { it.isNotBlank() } ?: fail(400, "请输入手机号")
            println("[stand-in server] SMS code for $phone: ${state.issueSmsCode(phone)}")
            null
        }
        route("/sms/login") {
            val phone = s("phone") ?: s("phoneNumber") ?: fail(400, "请输入手机号")
            if (!state.takeSmsCode(phone, s("code") ?: s("verifyCode") ?: "")) fail(1001, "验证码错误或已过期")
            val (user, inviteMsg) = state.userForPhone(phone, s("inviteCode").orEmpty())
            user.deviceId = headers["deviceid"] ?: user.deviceId
            userInfo(user, state.issueToken(user).first) + ("inviteResultMsg" to inviteMsg)
        }
        route("/user/cancel") { user.cancelled = true; state.dropTokens(user); null }
        route("/token/refresh") {
            val u = user
            state.tokens.remove(token)
            state.issueToken(u).let { mapOf("token" to it.first, "expireTime" to it.second) }
        }
        route("/user/invite/code/check") { state.users.values.any { it.inviteCode.equals(s("code"), true) && !it.cancelled } || fail(1005, "邀请码无效") }
        route("//logout") { user.let { state.tokens.remove(token) }; null }
        route("/user/info") { userInfo(user, null) }
        route("/user/info/edit") {
            s("nickname")?.takeIf { it.isNotBlank() }?.let { user.nickname = it }
            s("gender")?.toIntOrNull()?.let { user.gender = it }
            s("avatar")?.takeIf { it.isNotBlank() }?.let { user.avatar = it }
            null
        }
        route("/user/invite/info") {
            mapOf("firstRechargeReward" to state.conf("firstRechargeReward").asString, "firstRegistrationReward" to state.conf("inviteReward").asString,
                "inviteCode" to user.inviteCode, "userId" to user.userId)
        }
        route("/user/ai-config/upvote/config") { user.aiUpvote = s("enabled")?.toBoolean() ?: user.aiUpvote; mapOf("enabled" to user.aiUpvote) }
        route("/user/static/settings") {
            state.seed.getAsJsonArray("staticSettings").map { it.asJsonObject }
                .map { mapOf("index" to it["index"].asInt, "text" to it["text"].asString, "url" to state.url(it["url"].asString)) }
        }
        // Invented (the app's pub/sub address login is not in the tree): answers its LoginResponse shape with the
        // pub/sub stand-in's address. The client sends no token here, only appId and userId.
        route("/pubsub/login") {
            val u = state.users[s("userId")?.toLongOrNull()]?.takeIf { !it.cancelled } ?: fail(404, "用户不存在")
            mapOf("code" to 0, "data" to listOf(mapOf("host" to state.pubSubHost, "port" to state.pubSubPort)), "userId" to u.userId)
                .let(::json)
        }

        // ------------------------------------------------------------ characters
        route("/character/api/my-characters") {
            ownList(this, user, state.characters.values.filter { it.authorUid == user.userId && it.status != 7 }) +
                ("creationCenterUrl" to state.url("/h5/creation"))
        }
        route("/character/api/visitor/characters") {
            val owner = state.users[l("userId")]?.takeIf { !it.cancelled } ?: fail(404, "用户不存在")
            ownList(this, owner, visible().filter { it.authorUid == owner.userId }) +
                ("authorInfo" to mapOf("nickname" to owner.nickname, "avatar" to state.url(owner.avatar)))
        }
        route("/character/api/abandon") {
            val c = character(l("characterId")).takeIf { it.authorUid == user.userId } ?: fail(403, "只能放弃自己的角色")
            c.status = 7; user.pinned.remove(c.characterId)
            mapOf("success" to true)
        }
        route("/character/api/toggle-pin") {
            val c = character(l("characterId")).takeIf { it.authorUid == user.userId } ?: fail(403, "只能置顶自己的角色")
            if (s("isPinned").toBoolean()) {
                if (!user.pinned.contains(c.characterId) && user.pinned.size >= state.conf("maxPinCount").asInt) fail(1002, "置顶数量已达上限")
                if (!user.pinned.contains(c.characterId)) user.pinned += c.characterId
            } else user.pinned.remove(c.characterId)
            mapOf("success" to true)
        }
        route("/character/api/query") { roleInfo(character(l("characterId"))) }
        route("/character/api/batch") { json.getAsJsonArray("characterIds")?.mapNotNull { state.characters[it.asLong] }?.map(::roleInfo) ?: emptyList<Any>() }
        route("/character/api/detail") {
            val c = character(l("characterId"))
            val a = author(c)
            val m = llm(c.llmId)
            roleInfo(c) + mapOf("description" to c.description, "briefIntro" to c.briefIntro, "tags" to c.tags, "roleSetting" to c.roleSetting,
                "supplementarySetting" to "", "sceneSetting" to c.sceneSetting, "loreBooks" to "", "firstMessage" to c.firstMessage,
                "examplesMessage" to "", "outputStyleExample" to "", "userId" to c.authorUid, "createType" to 1,
                "createUserName" to a?.nickname.orEmpty(), "qualityScore" to 80, "author" to a?.nickname.orEmpty(),
                "authorAvatar" to state.url(a?.avatar.orEmpty()), "adminUserId" to 0, "createdAt" to c.createdAt, "updatedAt" to c.createdAt,
                "chatCount" to c.chatCount.toInt(), "contentType" to 1, "authorUid" to c.authorUid,
                "llmInfo" to mapOf("id" to m.id, "name" to m.name, "description" to m.description, "chatPoints" to m.chatPoints.toString(),
                    "inspirationPoints" to m.inspirationPoints.toString(), "onlineStatus" to 1, "adminUserId" to 0))
        }

        // ------------------------------------------------------------ discover, search, share
        route("/content/recommend") {
            val banner = banners("banners").takeIf { it.isNotEmpty() }?.let {
                mapOf("id" to 0L, "roleName" to "", "bannerInfoList" to it, "contentType" to 2)
            }
            val items = listOfNotNull(banner) + visible().sortedByDescending { it.chatCount }.map(::content)
            val (p, size) = i("page", 1) to i("pageSize", 20)
            mapOf("contentRecommendInfoList" to page(items, p, size), "pageNo" to p, "pageSize" to size, "total" to items.size)
        }
        route("/content/week/list") {
            val weekAgo = System.currentTimeMillis() - 7 * 86_400_000L
            val weekly = state.messages.filter { it.direct == 0 && it.sendTime > weekAgo }.groupingBy { it.characterId }.eachCount()
            visible().sortedWith(compareBy({ -(weekly[it.characterId] ?: 0) }, { -it.chatCount })).take(10).mapIndexed { n, c ->
                content(c) - "bannerInfoList" - "contentType" + ("rankTagUrl" to state.url("/img/${listOf("E8B923", "A7A9AC", "C07A3E").getOrElse(n) { "5B6B7F" }}.png"))
            }
        }
        route("/content/search") {
            val q = s("content").orEmpty().trim().lowercase()
            val hits = if (q.isEmpty()) emptyList() else visible().filter { c ->
                (listOf(c.nickname, c.briefIntro, c.description, author(c)?.nickname.orEmpty()) + c.tags).any { it.lowercase().contains(q) }
            }.map(::content)
            val (p, size) = i("pageNo", 1) to i("pageSize", 20)
            mapOf("contentRecommendInfoList" to page(hits, p, size), "pageNo" to p, "pageSize" to size, "total" to hits.size)
        }
        route("/content/share") {
            val c = character(l("characterId"))
            state.shares.merge(c.characterId, 1, Int::plus)
            mapOf("appLogo" to state.url("/img/3A6EA5.png"), "author" to author(c)?.nickname.orEmpty(), "characterImage" to state.url(c.imageUrl),
                "description" to c.briefIntro, "downloadQrCode" to state.url("/img/222222.png"), "name" to c.nickname,
                "tag" to c.tags.firstOrNull().orEmpty(), "tagForRed" to c.tags.joinToString(" ") { "#$it" },
                "title" to "来和${c.nickname}聊聊吧", "tagList" to c.tags)
        }

        // ------------------------------------------------------------ identity (persona per character)
        route("/identity/query/special/setting") {
            val id = state.identities.firstOrNull { it.id == l("id") && it.userId == user.userId } ?: fail(404, "身份不存在")
            mapOf("name" to id.name, "gender" to id.gender, "avatar" to state.url(id.avatar), "desc" to id.desc, "userId" to id.userId)
        }
        route("/identity/update/setting") {
            val id = state.identities.firstOrNull { it.id == l("id") && it.userId == user.userId } ?: fail(404, "身份不存在")
            id.name = s("name")?.takeIf { it.isNotBlank() } ?: fail(400, "请输入名字")
            s("gender")?.toIntOrNull()?.let { id.gender = it }
            s("avatar")?.let { id.avatar = it }
            s("desc")?.let { id.desc = it }
            null
        }

        // ------------------------------------------------------------ sessions
        route("/session/api/detail") {
            val s = session()
            val id = state.identityFor(user, s.characterId)
            val m = llm(s.llmId)
            val score = state.messagesOf(s.sessionId).count { it.direct == 0 } * 2
            val (stage, from, to) = listOf(Triple("初识", 0, 20), Triple("熟悉", 20, 60), Triple("亲密", 60, 200)).last { score >= it.second }
            mapOf("identify" to mapOf("id" to id.id, "name" to id.name, "gender" to id.gender, "desc" to id.desc),
                "modelInfo" to mapOf("llmId" to m.id, "llmName" to m.name), "character" to mapOf("characterId" to s.characterId.toString()),
                "inspirationReplies" to null, "showInteractionSwitch" to true, "interactionEnabled" to user.aiUpvote,
                "likabilityInfo" to mapOf("likabilityScore" to score, "likabilityStageName" to stage,
                    "currentStageProgress" to ((score - from).toFloat() / (to - from)).coerceAtMost(1f)))
        }
        route("/session/manage/list/by/characterId") {
            state.sessions.values.filter { it.userId == user.userId && it.characterId == l("characterId") && !it.deleted }
                .sortedWith(compareBy({ !it.pinned }, { -(state.messagesOf(it.sessionId).lastOrNull()?.sendTime ?: it.createTime) }))
                .map { mapOf("sessionId" to it.sessionId, "comment" to it.comment, "latestMessage" to latest(it),
                    "messageCount" to state.messagesOf(it.sessionId).size, "isActive" to state.isActive(it),
                    "characterId" to it.characterId, "isPinned" to it.pinned, "createTime" to it.createTime) }
        }
        route("/session/manage/pin") { session().pinned = s("isPinned").toBoolean(); true }
        route("/session/manage/switch") { session().let { state.activeSession[it.userId to it.characterId] = it.sessionId }; true }
        route("/session/manage/delete/session") { state.deleteSession(session()); true }
        route("/session/manage/comment") { session().comment = s("comment")?.takeIf { it.isNotBlank() }; true }
        // operationType is not named anywhere in the app: 1 pin, 2 unpin, 3 remark, 4 delete, 5 switch.
        route("/session/operation") {
            val s = session()
            when (i("operationType", 0)) {
                1, 2 -> s.pinned = i("operationType", 0) == 1
                3 -> s.comment = s("remarkName")
                4 -> state.deleteSession(s)
                5 -> state.activeSession[s.userId to s.characterId] = s.sessionId
                else -> fail(400, "未知操作")
            }
            mapOf("success" to true, "message" to "操作成功", "data" to null)
        }
        route("/session/manage/delete/by/characterId") {
            state.sessions.values.filter { it.userId == user.userId && it.characterId == l("characterId") && !it.deleted }.forEach(state::deleteSession)
            true
        }
        // Invented (the app's LLM model source is not in the tree): list of models with the session's one selected, and the switch.
        route("/llm/list") {
            val s = session()
            state.llms.map { mapOf("id" to it.id.toString(), "llmName" to it.name, "description" to it.description,
                "chatPoints" to it.chatPoints.toString(), "selected" to (it.id == s.llmId)) }
        }
        route("/llm/update") {
            session().llmId = state.llms.firstOrNull { it.id.toString() == s("llmId") }?.id ?: fail(404, "模型不存在")
            null
        }

        // ------------------------------------------------------------ memories
        route("/memory/list") {
            val all = state.memoriesOf(session().sessionId).sortedByDescending { it.memoryTime }
            val (p, size) = i("pageNo", 1) to i("pageSize", 20)
            mapOf("memories" to page(all, p, size), "importantMemories" to all.filter { it.isImportant },
                "maxImportantMemoryCount" to memoryLimits(), "pagination" to pagination(all.size, p, size))
        }
        route("/memory/management-detail") {
            mapOf("h5Link" to state.url("/h5/memory"), "isFreeTrial" to (user.paidBalance == 0L && state.orders.none { it.userId == user.userId && it.paidAt > 0 }),
                "maxMemoryCount" to state.conf("maxMemoryCount").asInt, "currentMemoryCount" to state.memoriesOf(session().sessionId).size)
        }
        route("/memory/detail") {
            val sid = session().sessionId
            val all = state.memories.filter { it.sessionId == sid }
            val m = all.firstOrNull { it.id == l("memoryId") && !it.deleted } ?: fail(404, "记忆不存在")
            val ids = m.originalIds?.split(",")?.mapNotNull { it.toLongOrNull() }.orEmpty()
            mapOf("memory" to m, "relatedMemories" to if (ids.isNotEmpty()) all.filter { it.id in ids }
                else all.filter { !it.deleted && it.id != m.id && day(it.memoryTime) == day(m.memoryTime) })
        }
        route("/memory/update") {
            val list = state.memoriesOf(session().sessionId)
            val m = list.firstOrNull { it.id == l("memoryId") } ?: fail(404, "记忆不存在")
            val important = s("isImportant")?.toBoolean()
            if (important == true && !m.isImportant && list.count { it.isImportant } >= memoryLimits()) fail(1003, "重要记忆最多${memoryLimits()}条")
            s("content")?.takeIf { it.isNotBlank() }?.let { m.content = it }
            important?.let { m.isImportant = it }
            m.updateTimestamp = System.currentTimeMillis()
            true
        }
        route("/memory/delete") {
            (state.memoriesOf(session().sessionId).firstOrNull { it.id == l("memoryId") } ?: fail(404, "记忆不存在")).deleted = true
            true
        }
        route("/memory/optimize/merge") {
            state.mergeMemories(session().sessionId, s("memoryTime") ?: fail(400, "参数错误: memoryTime")) ?: fail(1004, "当天记忆不足两条，无需合并")
            true
        }
        route("/memory/mark-read") {
            val unread = state.memoriesOf(session().sessionId).filter { !it.isRead }
            unread.forEach { it.isRead = true }
            mapOf("updatedCount" to unread.size)
        }
        route("/memory/unread") { mapOf("unreadCount" to state.memoriesOf(session().sessionId).count { !it.isRead }) }

        // ------------------------------------------------------------ shells, packages, orders, transactions
        route("/trade/balance") {
            state.expireFree(user)
            val soon = user.freeExpireAt - System.currentTimeMillis() < 7 * 86_400_000L
            mapOf("freeBalance" to user.freeBalance.toString(), "paidBalance" to user.paidBalance.toString(),
                "expiringFreeCount" to (if (soon) user.freeBalance else 0).toString(), "totalBalance" to (user.freeBalance + user.paidBalance).toString())
        }
        route("/trade/expire/rules") { mapOf("expireRule" to state.conf("expireRule").asString) }
        route("/trade/recharge/config") {
            mapOf("shopId" to state.conf("shopId").asLong, "rechargeConfigList" to state.seed.getAsJsonArray("packages"),
                "rechargeTypeList" to state.conf("rechargeTypeList"))
        }
        route("/trade/detail", "/trade/detail/v2") {
            val type = i("recordType", 0)
            val list = state.txns.filter { it.userId == user.userId && (type == 0 || (type == 1) == (it.amount >= 0)) }.sortedByDescending { it.time }
            val (p, size) = i("page", 1) to i("pageSize", 20)
            mapOf("transactionDetailList" to page(list, p, size).map(::txn), "pageNo" to p, "pageSize" to size, "total" to list.size)
        }
        route("/trade/pay") {
            val pkg = state.seed.getAsJsonArray("packages").map { it.asJsonObject }.firstOrNull { it["spuId"].asLong == l("itemId") }
                ?: fail(404, "商品不存在")
            val qty = i("quantity", 1).coerceAtLeast(1)
            val shells = (pkg["originalQuantity"].asLong + pkg["additionalQuantity"].asLong) * qty
            val amount = (pkg["amount"].asBigDecimal * qty.toBigDecimal()).toPlainString()
            val id = state.nextId()
            val o = ApiState.Order("C$id", "M$id", user.userId, pkg["spuId"].asLong, i("payType", 1), amount, shells, "购买${shells}贝壳")
            state.orders += o
            // The sign is an MD5 of the sorted map's Kotlin text, with no merchant key. WeChat Pay
            // instead builds its app payment sign from the key=value pairs joined with "&" plus
            // the merchant's key.
            val payInfo = if (o.payType == 2) gson.toJson(mapOf("prepayId" to "wx${o.cashierOrderNo}", "nonceStr" to id.toString(36),
                "timeStamp" to (System.currentTimeMillis() / 1000).toString(), "packageValue" to "Sign=WXPay", "partnerId" to "shop${state.conf("shopId").asLong}")
                .let { it + ("sign" to MessageDigest.getInstance("MD5").digest(it.toSortedMap().toString().toByteArray()).joinToString("") { b -> "%02X".format(b) }) })
            else "out_trade_no=${o.merchantOrderNo}&total_amount=$amount&subject=${o.title}"
            mapOf("cashierOrderNo" to o.cashierOrderNo, "payInfo" to payInfo, "merchantOrderNo" to o.merchantOrderNo)
        }

        // ------------------------------------------------------------ uploads and files this server hands out
        route("/upload/image") {
            user                                                          // logged-in users only
            val boundary = headers["content-type"].orEmpty().substringAfter("boundary=", "").trim('"').ifEmpty { fail(400, "需要 multipart/form-data") }
            val text = String(body, Charsets.ISO_8859_1)                   // 1 char per byte, so the bytes come back unchanged
            val part = text.split("--$boundary").firstOrNull { it.contains("filename=") } ?: fail(400, "缺少文件")
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)?.substringAfterLast('/') ?: "file"
            val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val partType = Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            val key = state.nextId().toString()
            state.uploads[key] = ApiState.Upload(bytes, partType, name)
            state.url("/files/$key/$name")
        }
        // Paths with a variable end: payment queries (the order number), uploaded files, seed images and pages.
        route("/payment/alipay/query/") {
            val o = order(this)
            mapOf("outTradeNo" to o.merchantOrderNo, "tradeNo" to if (o.paidAt > 0) "T${o.cashierOrderNo}" else "",
                "buyerLogonId" to if (o.paidAt > 0) user.phone.takeLast(4).padStart(11, '*') else "",
                "tradeStatus" to if (o.paidAt > 0) "TRADE_SUCCESS" else "WAIT_BUYER_PAY", "totalAmount" to o.amount,
                "gmtPayment" to o.paidAt.takeIf { it > 0 }?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it)) },
                "msg" to if (o.paidAt > 0) "支付成功" else "等待支付")
        }
        route("/payment/wechat/query/") {
            val o = order(this)
            mapOf("tradeState" to if (o.paidAt > 0) "SUCCESS" else "NOTPAY", "transactionId" to if (o.paidAt > 0) "T${o.cashierOrderNo}" else "",
                "amount" to o.amount)
        }
        route("/football-portal/diff3/batch") {                          // config centre: the asked groups ([{groupName, version}]) whose version differs
            val config = state.seed.getAsJsonObject("config") ?: JsonObject()
            val groups = JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonArray.map { it.asJsonObject }.mapNotNull { asked ->
                val name = asked["groupName"].asString
                val items = config.getAsJsonObject(name) ?: return@mapNotNull null
                val version = items.toString().hashCode() and 0x7fffffff
                if (asked["version"]?.asInt == version) null else mapOf("groupName" to name, "version" to version, "itemNum" to items.size(),
                    "items" to items.entrySet().map { (k, v) -> mapOf("name" to k, "value" to if (v.isJsonPrimitive) v.asString else v.toString(),
                        "metaType" to when { !v.isJsonPrimitive -> 10; v.asJsonPrimitive.isBoolean -> 1; !v.asJsonPrimitive.isNumber -> 4; v.asString.contains('.') -> 3; else -> 2 }) })
            }
            Raw(200, "application/json; charset=utf-8", gson.toJson(mapOf("ret" to 0, "data" to groups)).toByteArray())
        }
        route("/xrc/rt/v1") {                                             // xlog real-time log upload: part "log", the gzipped batch
            val boundary = headers["content-type"].orEmpty().substringAfter("boundary=", "").trim('"').ifEmpty { fail(400, "需要 multipart/form-data") }
            val part = String(body, Charsets.ISO_8859_1).split("--$boundary").firstOrNull { it.contains("name=\"log\"") } ?: fail(400, "缺少日志")
            val batch = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            state.uploads[state.nextId().toString()] = ApiState.Upload(batch, "application/octet-stream", "log")
            state.traceEvents += traceEvents(batch)
            json(mapOf("code" to 0, "msg" to "success", "" to 0))        // the uploader reads its result code under "" (LogUploader2.postLogs)
        }
        route("/trace/upload") { state.traceEvents += json; null }      // trace upload-debug mode: one event (JSON) per request, ?metaId=
        route("/trace/config") {                                        // the trace config under test (upload-debug mode), plain JSON
            Raw(200, "application/json; charset=utf-8", gson.toJson(state.seed.get("traceConfig")).toByteArray())
        }
        route("/files/") { state.uploads[rest.substringBefore('/')]?.let { Raw(200, it.contentType, it.bytes) } ?: fail(404, "文件不存在") }
        route("/img/") {
            val img = BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color(rest.removeSuffix(".png").toIntOrNull(16) ?: 0x888888); fillRect(0, 0, 240, 320); dispose() }
            Raw(200, "image/png", ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
        }
        route("/h5/") {
            val text = state.seed.getAsJsonObject("pages")[rest]?.asString ?: fail(404, "页面不存在")
            Raw(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>$rest</title></head><body><p>$text</p></body></html>".toByteArray())
        }
    }

    companion object {
        /**
         * Starts the API on the port given as first argument or system property stubs.server.port (default 18080),
         * the pub/sub socket on the second argument or stubs.pubsub.port (default 18081), and blocks.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ApiServer()
            val port = server.start(args.firstOrNull()?.toInt() ?: System.getProperty("stubs.server.port")?.toInt() ?: 18080)
            val pubSubPort = PubSubServer(server.state).start(args.getOrNull(1)?.toInt() ?: System.getProperty("stubs.pubsub.port")?.toInt() ?: 18081)
            println("[stand-in server] API on http://127.0.0.1:$port, pub/sub socket on 127.0.0.1:$pubSubPort")
            Thread.currentThread().join()
        }
    }
}
