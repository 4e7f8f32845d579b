// Stand-in for the app's REST backend. Serves every path of Network/Service.kt (all POST) under /api/ on
// 127.0.0.1, keeps its state in memory, reads fixed reference data from data.json, stores uploads in a temp
// folder served under /files/, serves the placeholder pictures of static/ (services, banks) under /static/,
// and serves the pages the app opens by URL (estate features, share link, loan calculator) under /pages/.
// Wire rules follow the app: query, form and multipart parameters are merged; Authorization is "Bearer " +
// token; answers are HTTP 200 with value "1"/"0"/"2"/"401".
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random

private const val PAGE = 20

private class Fail(val value: String, val msg: String) : Exception(msg)

private class User(val id: Int, var name: String, var phone: String, val email: String, var password: String, var countryId: Int) {
    var activated = false
    var code: String? = null
    var resetCode: String? = null
    var avatar = ""
    val docs = ArrayList<String>()
}

private class Session(val token: String, val user: User, val deviceId: String, val mac: String, val reset: Boolean)

private class Estate(val id: Int, val type: String, val owner: User, val categoryId: Int) {
    var cityId = 0
    var neighborhoodId = 0
    var neighborhoods = listOf<Int>()
    var applicantId = 0
    var address = ""
    var lat = "0"
    var lng = "0"
    var price = ""
    var startPrice = ""
    var endPrice = ""
    var details = ""
    var features = LinkedHashMap<Int, String>()
    val images = ArrayList<Pair<Int, String>>()
    var marketing = 0
    var published = 0
    var views = 0
    val created: LocalDateTime = LocalDateTime.now()
    var archive = ""
    val archiveFiles = ArrayList<Pair<Int, String>>()
}

private class Note(val estate: Int, val user: User, val text: String, val ref: Int = 0) {
    val created: LocalDateTime = LocalDateTime.now()
}

private class Message(val id: Int, val sender: User, val receiver: User, val type: String, val text: String) {
    val created: LocalDateTime = LocalDateTime.now()
}

private class Conversation(val id: Int, val a: User, val b: User, val estate: Int) {
    val messages = ArrayList<Message>()
}

private class Interest(val id: Int, val user: User, val cityId: Int, val neighborhoodId: Int, val categoryId: Int)

private class Req(val lang: String, val token: String?, val params: Map<String, String>, val files: List<Pair<String, String>>)

class Backend(dataFile: String = "stubs/backend/data.json") {
    private val data = JsonParser.parseString(File(dataFile).readText()).asJsonObject
    private val gson = Gson()
    private val dir = Files.createTempDirectory("backend").toFile()
    /** The folders whose files are served by name: the uploads, and the placeholder pictures beside data.json. */
    private val folders = mapOf("files" to dir, "static" to File(dataFile).absoluteFile.resolveSibling("static"))
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    private var server: HttpServer? = null
    private var root = ""
    private var seq = 0
    private val users = ArrayList<User>()
    private val sessions = HashMap<String, Session>()
    private val estates = LinkedHashMap<Int, Estate>()
    private val favourites = HashSet<Pair<Int, Int>>()
    private val comments = ArrayList<Note>()
    private val reports = ArrayList<Note>()
    private val conversations = ArrayList<Conversation>()
    private val interests = ArrayList<Interest>()
    private val sms = HashMap<String, String>()

    /** Inbound records (service and contracting requests, contact messages, bank transfers): path and parameters. */
    val records = ArrayList<Pair<String, Map<String, String>>>()

    /** The last code "sent by SMS" to [phone] (activation or password reset). */
    fun code(phone: String): String? = sms[phone]

    /** Starts on 127.0.0.1 ([port] 0 = any free port) and returns the base URL the app's Client appends paths to. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", e.toString().toByteArray())
            }
        }
        s.start()
        server = s
        root = "http://127.0.0.1:${s.address.port}/"
        return root + "api/"
    }

    fun stop() {
        server?.stop(0)
        dir.deleteRecursively()
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val parts = ex.requestURI.path.trim('/').split('/')
        val route = routes[parts.getOrElse(1) { "" }]
        val file = folders[parts[0]]?.let { File(it, parts.last()) }?.takeIf { it.isFile }
        when {
            parts[0] == "api" && ex.requestMethod == "POST" && route != null -> {
                val r = request(ex)
                val out = try {
                    r.route()
                } catch (f: Fail) {
                    reply(r, f.value, f.msg)
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).toByteArray())
            }
            file != null -> send(ex, 200, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", file.readBytes())
            parts[0] == "pages" -> {
                val q = HashMap<String, String>().also { parse(ex.requestURI.rawQuery, it) }
                val html = page(parts, Req(lang(q["lang"] ?: ex.requestHeaders.getFirst("User-Agent")), null, q, emptyList()))
                if (html == null) send(ex, 404, "text/plain", "not found".toByteArray())
                else send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
            }
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun lang(s: String?) = if (s == "en") "en" else "ar"

    private fun parse(q: String?, into: MutableMap<String, String>) {
        q?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    /** Merges query, form-urlencoded and multipart parameters; multipart files are saved and become URLs. */
    private fun request(ex: HttpExchange): Req {
        val params = HashMap<String, String>()
        val files = ArrayList<Pair<String, String>>()
        parse(ex.requestURI.rawQuery, params)
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        if (type.startsWith("application/x-www-form-urlencoded")) parse(String(body), params)
        if (type.startsWith("multipart/")) {
            val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"')
            for (chunk in String(body, Charsets.ISO_8859_1).split(boundary)) {
                if (!chunk.contains("\r\n\r\n")) continue
                val head = chunk.substringBefore("\r\n\r\n")
                val bytes = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (file == null) params[name] = String(bytes, Charsets.UTF_8) else files += name to save(file, bytes)
            }
        }
        val auth = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        return Req(lang(ex.requestHeaders.getFirst("lang") ?: params["lang"]), auth?.takeIf { it.isNotEmpty() && it != "null" }, params, files)
    }

    private fun save(name: String, bytes: ByteArray): String {
        val f = File(dir, "${++seq}." + name.substringAfterLast('.', "bin").filter(Char::isLetterOrDigit).take(5))
        f.writeBytes(bytes)
        return "${root}files/${f.name}"
    }

    // ---- helpers ----

    private fun Req.localized(e: JsonElement?): String = when {
        e == null || e.isJsonNull -> ""
        e.isJsonObject -> (e.asJsonObject[lang] ?: e.asJsonObject["ar"]).asString
        else -> e.asString
    }

    private fun Req.message(key: String) = localized(data["messages"].asJsonObject[key])
    private fun Req.loc(o: JsonObject) = o.keySet().associateWith { localized(o[it]) }

    private fun reply(r: Req, value: String, msg: String, vararg kv: Pair<String, Any?>) =
        linkedMapOf<String, Any?>("value" to value, "key" to value, "msg" to r.message(msg)).apply { putAll(kv) }

    private fun Req.ok(vararg kv: Pair<String, Any?>, msg: String = "ok") = reply(this, "1", msg, *kv)
    private fun Req.int(k: String) = params[k]?.trim()?.toIntOrNull() ?: throw Fail("0", "missing")
    private fun Req.intOrNull(k: String) = params[k]?.trim()?.toIntOrNull()
    private fun Req.need(vararg k: String) = k.map { params[it]?.takeIf(String::isNotBlank) ?: throw Fail("0", "missing") }
    private fun Req.store(kind: String, vararg extra: Pair<String, String>) { records += kind to (params + extra) }

    private fun Req.anySession() = sessions[token]?.takeIf { !it.reset } ?: throw Fail("401", "unauthorized")
    private fun Req.session() = anySession().takeIf { it.user.activated } ?: throw Fail("401", "unauthorized")
    private fun Req.me() = session().user
    private fun Req.viewer() = sessions[token]?.takeIf { !it.reset && it.user.activated }?.user
    private fun Req.estate() = estates[int("estate_id")] ?: throw Fail("0", "not_found")
    private fun Req.own() = estate().also { if (it.owner !== me()) throw Fail("0", "not_owner") }

    private fun hash(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    private fun sendCode(u: User) = Random.nextInt(1000, 10000).toString().also { sms[u.phone] = it }
    private fun ids(s: String?) = s?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;")

    private fun Req.open(u: User, reset: Boolean = false) =
        Session(UUID.randomUUID().toString().replace("-", ""), u, params["device_id"] ?: "", params["mac_address"] ?: "", reset)
            .also { sessions[it.token] = it }

    private fun ref(list: String) = data[list].asJsonArray.map { it.asJsonObject }
    private fun Req.names(list: String, keep: (JsonObject) -> Boolean = { true }) =
        ref(list).filter(keep).map { mapOf("id" to it["id"].asInt, "name" to localized(it["name"]), "selected" to false) }
    private fun Req.name(list: String, id: Int) = ref(list).firstOrNull { it["id"].asInt == id }?.let { localized(it["name"]) } ?: ""

    // ---- features ----

    private fun options(f: JsonObject) = f["options"]?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
    private fun def(id: Int) = ref("features").firstOrNull { it["id"].asInt == id }
    private fun defs(category: Int, form: String) = ref("features").filter { f ->
        f["categories"].asJsonArray.any { it.asInt == category } && f["forms"].asJsonArray.any { it.asString == form }
    }

    private fun Req.display(f: JsonObject, v: String) = options(f).firstOrNull { it["id"].asString == v }?.let { localized(it["name"]) } ?: v

    private fun Req.feature(f: JsonObject, value: String = "", valueId: String = "") = mapOf(
        "feature_id" to f["id"].asInt, "name" to localized(f["name"]), "type" to f["type"].asString,
        "options" to options(f).map { mapOf("id" to it["id"].asInt, "name" to localized(it["name"])) }, "value" to value, "value_id" to valueId
    )

    /** The app's `features` parameter: a JSON array of {feature_id|id, value_id|value, type}; empty values are dropped. */
    private fun features(json: String?): LinkedHashMap<Int, String> {
        val out = LinkedHashMap<Int, String>()
        runCatching {
            for (e in JsonParser.parseString(json).asJsonArray) {
                val o = e.asJsonObject
                val id = (o["feature_id"] ?: o["id"])?.asString?.toIntOrNull() ?: continue
                val v = listOf("value_id", "value").firstNotNullOfOrNull { k -> o[k]?.takeIf { !it.isJsonNull }?.asString }
                if (!v.isNullOrBlank()) out[id] = v
            }
        }
        return out
    }

    private fun Req.lines(e: Estate) = e.features.mapNotNull { (id, v) ->
        def(id)?.let { f -> if (f["type"].asString == "switch") localized(f["name"]) else "${localized(f["name"])}: ${display(f, v)}" }
    }

    // ---- views of the state ----

    private fun published(type: String) = estates.values.filter { it.type == type && it.published == 1 }
    private fun honest(u: User) = if (u.docs.isEmpty()) 0 else 1
    private fun dist(e: Estate, lat: String?, lng: String?): Double {
        val a = lat?.toDoubleOrNull() ?: return 0.0
        val b = lng?.toDoubleOrNull() ?: return 0.0
        return Math.pow(e.lat.toDouble() - a, 2.0) + Math.pow(e.lng.toDouble() - b, 2.0)
    }

    private fun Req.item(e: Estate) = mapOf(
        "id" to e.id, "lat" to e.lat, "lng" to e.lng, "price" to e.price, "image" to (e.images.firstOrNull()?.second ?: ""),
        "category" to name("categories", e.categoryId), "features" to lines(e).take(3).joinToString(" - "), "address" to e.address
    )

    private fun Req.order(e: Estate) = mapOf(
        "id" to e.id, "estate_id" to e.id, "category" to name("categories", e.categoryId), "price" to "${e.startPrice} - ${e.endPrice}",
        "city" to name("cities", e.cityId), "neighborhoods" to e.neighborhoods.joinToString(", ") { name("neighborhoods", it) },
        "applicant" to name("applicants", e.applicantId), "honest" to honest(e.owner)
    )

    private fun Req.details(e: Estate, viewer: User?) = mapOf(
        "id" to e.id, "user" to e.owner.id, "username" to e.owner.name, "avatar" to e.owner.avatar, "phone" to e.owner.phone,
        "category" to name("categories", e.categoryId), "price" to e.price, "views" to e.views.toString(), "number" to e.id,
        "address" to e.address, "details" to e.details, "images" to e.images.map { it.second },
        "features_url" to "${root}pages/features/${e.id}", "share_link" to "${root}pages/estate/${e.id}",
        "show_info" to if (viewer === e.owner) 0 else 1, "is_favorite" to if (viewer != null && (viewer.id to e.id) in favourites) 1 else 0,
        "published" to e.published, "lat" to e.lat, "lng" to e.lng, "Lng" to e.lng,
        "estates" to published("offers").filter { it !== e && it.categoryId == e.categoryId }.sortedBy { dist(it, e.lat, e.lng) }.take(10).map { item(it) }
    )

    private fun Req.requestDetails(e: Estate, viewer: User?) = mapOf(
        "id" to e.id, "category" to name("categories", e.categoryId), "created" to time.format(e.created), "honest" to honest(e.owner),
        "features_url" to "${root}pages/features/${e.id}", "username" to e.owner.name, "avatar" to e.owner.avatar, "details" to e.details,
        "phone" to e.owner.phone, "user" to e.owner.id, "published" to e.published, "show_info" to if (viewer === e.owner) 0 else 1
    )

    private fun Req.editModel(e: Estate) = mapOf(
        "city_id" to e.cityId, "city" to name("cities", e.cityId), "neighborhood_id" to e.neighborhoodId,
        "neighborhood" to name("neighborhoods", e.neighborhoodId), "address" to e.address, "lat" to e.lat, "lng" to e.lng,
        "price" to e.price, "details" to e.details, "images" to e.images.map { mapOf("id" to it.first, "image" to it.second) },
        "features" to defs(e.categoryId, "offer").map { f -> e.features[f["id"].asInt].let { feature(f, it ?: "", it?.let { v -> display(f, v) } ?: "") } }
    )

    private fun Req.user(s: Session, code: String? = null) = s.user.let { u ->
        mapOf(
            "id" to u.id, "name" to u.name, "phone" to u.phone, "email" to u.email, "avatar" to u.avatar, "country_id" to u.countryId,
            "country" to name("countries", u.countryId), "whatsapp" to u.phone, "estates_count" to estates.values.count { it.owner === u },
            "user_type" to if (u.docs.isEmpty()) "user" else "office", "token" to s.token, "device_id" to s.deviceId,
            "mac_address" to s.mac, "code" to code
        )
    }

    private fun Req.note(n: Note) = mapOf("name" to n.user.name, "created" to time.format(n.created), "comment" to n.text)
    private fun pages(c: Conversation) = maxOf(1, (c.messages.size + PAGE - 1) / PAGE)
    private fun other(c: Conversation, u: User) = if (c.a === u) c.b else c.a
    private fun Req.conversation(u: User) =
        conversations.firstOrNull { it.id == int("conversation_id") && (it.a === u || it.b === u) } ?: throw Fail("0", "not_found")
    private fun chat(c: Conversation, m: Message) = mapOf(
        "id" to m.id, "conversation_id" to c.id, "receiver_id" to m.receiver.id, "message" to m.text,
        "messageType" to m.type, "created" to time.format(m.created), "avatar" to m.sender.avatar
    )

    /** Adds to [e] every estate parameter present in the request (used by add and edit). */
    private fun Req.fill(e: Estate) {
        params["address"]?.let { e.address = it }
        params["lat"]?.takeIf { it.toDoubleOrNull() != null }?.let { e.lat = it }
        params["lng"]?.takeIf { it.toDoubleOrNull() != null }?.let { e.lng = it }
        intOrNull("city_id")?.let { e.cityId = it }
        intOrNull("neighborhood_id")?.let { e.neighborhoodId = it }
        params["price"]?.let { e.price = it }
        params["details"]?.let { e.details = it }
        params["features"]?.let { e.features = features(it) }
        ids(params["delete_images"]).let { del -> e.images.removeAll { it.first in del } }
        e.images += files.map { ++seq to it.second }
    }

    private fun text(key: String): Req.() -> Map<String, Any?> = { ok("data" to localized(data["texts"].asJsonObject[key])) }

    // ---- the API: one handler per path of Service.kt ----

    private val routes: Map<String, Req.() -> Map<String, Any?>> = mapOf(
        "countries" to { ok("data" to names("countries")) },
        "cities" to { ok("data" to names("cities")) },
        "categories" to { ok("data" to names("categories")) },
        "applicants" to { ok("data" to names("applicants")) },
        "neighborhoods" to { val c = int("city_id"); ok("data" to names("neighborhoods") { it["city_id"].asInt == c }) },
        "reports" to { me(); ok("data" to names("report_reasons")) },
        "about" to text("about"),
        "marketing-agreement" to text("marketing-agreement"),
        "user-guide" to text("user-guide"),
        "terms-addition-estate" to text("terms-addition-estate"),
        "questions" to { ok("data" to ref("questions").map { loc(it) }) },
        "banks-accounts" to { ok("data" to ref("banks").map { loc(it) + ("image" to root + it["image"].asString) }) },
        "services" to { ok("data" to ref("services").map { mapOf("id" to it["id"].asInt, "name" to localized(it["name"]), "image" to root + it["image"].asString) }) },
        "webview-links" to { ok("data" to mapOf("loan_calculator" to root + data["links"].asJsonObject["loan_calculator"].asString)) },
        "advertising-fee" to {
            me()
            val fees = data["fees"].asJsonObject
            ok("data" to loc((intOrNull("category_id")?.let { fees[it.toString()] } ?: fees["0"]).asJsonObject))
        },

        // accounts
        "sign-up" to {
            val (name, phone, password) = need("name", "phone", "password")
            val email = params["email"] ?: ""
            if (users.any { it.phone == phone }) throw Fail("0", "phone_used")
            if (email.isNotEmpty() && users.any { it.email.equals(email, true) }) throw Fail("0", "email_used")
            val u = User(++seq, name, phone, email, hash(password), intOrNull("country_id") ?: 0).also { users += it }
            u.code = sendCode(u)
            ok("data" to user(open(u), u.code), msg = "code_sent")
        },
        "check-code" to {
            val s = anySession()
            if (s.user.code == null || params["code"]?.trim() != s.user.code) throw Fail("0", "bad_code")
            s.user.activated = true
            s.user.code = null
            ok("data" to user(s), msg = "activated")
        },
        "resend-code" to {
            val s = anySession()
            s.user.code = sendCode(s.user)
            ok("data" to user(s, s.user.code), msg = "code_sent")
        },
        "sign-in" to {
            val u = users.firstOrNull { it.phone == params["phone"] && it.password == hash(params["password"] ?: "") } ?: throw Fail("0", "bad_login")
            if (u.activated) ok("data" to user(open(u)))
            else {
                u.code = u.code ?: sendCode(u)
                reply(this, "2", "not_active", "data" to user(open(u), u.code))
            }
        },
        "forget-password" to {
            val u = users.firstOrNull { it.phone == params["phone"] } ?: throw Fail("0", "no_phone")
            u.resetCode = sendCode(u)
            ok("data" to user(open(u, reset = true), u.resetCode), msg = "code_sent")
        },
        "update-password" to {
            val s = sessions[token] ?: throw Fail("401", "unauthorized")
            val password = need("password")[0]
            if (s.user.resetCode == null || params["code"]?.trim() != s.user.resetCode) throw Fail("0", "bad_code")
            s.user.password = hash(password)
            s.user.resetCode = null
            if (s.reset) sessions.remove(s.token)
            ok("data" to user(s), msg = "password_changed")
        },
        "reset-password" to {
            val u = me()
            val (current, password) = need("current_password", "password")
            if (u.password != hash(current)) throw Fail("0", "bad_password")
            u.password = hash(password)
            ok(msg = "password_changed")
        },
        "log-out" to { sessions.remove(anySession().token); ok("data" to message("logged_out"), msg = "logged_out") },
        "edit-profile" to {
            val s = session()
            val u = s.user
            params["phone"]?.let { ph -> if (ph.isBlank() || users.any { it !== u && it.phone == ph }) throw Fail("0", "phone_used") }
            params["name"]?.takeIf { it.isNotBlank() }?.let { u.name = it }
            params["phone"]?.let { u.phone = it }
            intOrNull("country_id")?.let { u.countryId = it }
            files.firstOrNull { it.first == "avatar" }?.let { u.avatar = it.second }
            ok("data" to user(s), msg = if (params.isEmpty() && files.isEmpty()) "ok" else "updated")
        },
        "office-documents" to {
            val u = me()
            if (files.isEmpty()) throw Fail("0", "missing")
            u.docs += files.map { it.second }
            ok(msg = "sent")
        },

        // estates
        "home" to {
            val type = params["estate_type"] ?: "offers"
            val cat = intOrNull("category_id")?.takeIf { it != 0 }
            val list = published(type).filter { cat == null || it.categoryId == cat }.let { l ->
                when (params["sort"]) {
                    "latest" -> l.reversed()
                    "price" -> l.sortedBy { (if (type == "orders") it.startPrice else it.price).toDoubleOrNull() ?: Double.MAX_VALUE }
                    else -> l.sortedBy { dist(it, params["lat"], params["lng"]) }
                }
            }
            ok("categories" to names("categories"), "data" to list.map { if (type == "orders") order(it) else item(it) })
        },
        "filter-features" to {
            val cat = intOrNull("category_id")?.takeIf { it != 0 }
            val want = features(params["features"])
            val q = params["address_search"]?.trim() ?: ""
            val list = published("offers").filter { e ->
                (cat == null || e.categoryId == cat) && e.address.contains(q, true) &&
                    (params["search_date"] != "1" || e.created.toLocalDate() == LocalDate.now()) &&
                    want.all { (id, v) -> e.features[id]?.let { if (def(id)?.get("type")?.asString == "text") it.contains(v, true) else it.trim() == v.trim() } == true }
            }
            ok("estates" to list.reversed().map { item(it) }, "data" to (cat?.let { defs(it, "filter").map { f -> feature(f) } } ?: emptyList()), "search" to list.size)
        },
        "special-estates" to { ok("data" to published("offers").filter { it.marketing == 1 }.reversed().map { item(it) }) },
        "estates-today" to {
            val city = intOrNull("city_id")
            ok("data" to published("offers").filter { it.created.toLocalDate() == LocalDate.now() && (city == null || it.cityId == city) }.reversed().map { item(it) })
        },
        "my-estates" to {
            val u = me()
            val active = intOrNull("active") ?: 1
            ok("data" to estates.values.filter { it.owner === u && it.type == "offers" && it.published == active }.reversed().map { item(it) })
        },
        "my-favorites" to { val u = me(); ok("data" to estates.values.filter { (u.id to it.id) in favourites }.map { item(it) }) },
        "add-favorite" to {
            val k = me().id to estate().id
            val on = k !in favourites
            if (on) favourites += k else favourites -= k
            ok("data" to if (on) 1 else 0, msg = if (on) "fav_added" else "fav_removed")
        },
        "category-features" to { me(); ok("data" to defs(int("category_id"), "offer").map { feature(it) }) },
        "request-features" to { me(); ok("data" to defs(int("category_id"), "request").map { feature(it) }) },
        "add-estate" to {
            val e = Estate(++seq, "offers", me(), int("category_id"))
            need("city_id", "neighborhood_id", "price")
            e.marketing = intOrNull("marketing") ?: 0
            fill(e)
            estates[e.id] = e
            ok("data" to e.id, msg = "sent")
        },
        "add-request-estate" to {
            val e = Estate(++seq, "orders", me(), int("category_id"))
            e.cityId = int("city_id")
            e.applicantId = int("applicant_id")
            e.neighborhoods = ids(params["neighborhoods"])
            e.startPrice = params["start_price"] ?: ""
            e.endPrice = params["end_price"] ?: ""
            fill(e)
            estates[e.id] = e
            ok("data" to e.id, msg = "sent")
        },
        "edit-estate" to {
            val e = own()
            fill(e)
            ok("data" to editModel(e), msg = if (params.size > 1 || files.isNotEmpty()) "updated" else "ok")
        },
        "estate-archive" to {
            val e = own()
            params["archive"]?.let { e.archive = it }
            ids(params["delete_files"]).let { del -> e.archiveFiles.removeAll { it.first in del } }
            e.archiveFiles += files.map { ++seq to it.second }
            ok("data" to mapOf("archive" to e.archive, "files" to e.archiveFiles.map { mapOf("id" to it.first, "file" to it.second) }))
        },
        "delete-estate" to {
            val e = own()
            estates.remove(e.id)
            favourites.removeIf { it.second == e.id }
            comments.removeIf { it.estate == e.id }
            reports.removeIf { it.estate == e.id }
            ok("data" to message("deleted"), msg = "deleted")
        },
        "estate-details" to {
            val e = own()
            intOrNull("published")?.let { e.published = if (it == 1) 1 else 0 }
            ok("data" to details(e, e.owner))
        },
        "estate-user-details" to {
            val v = viewer()
            val e = estate()
            if (e.published != 1 && e.owner !== v) throw Fail("0", "not_found")
            if (e.owner !== v) e.views++
            ok("data" to details(e, v))
        },
        "estate-request-details" to {
            val v = viewer()
            val e = estate()
            intOrNull("published")?.let { if (e.owner !== v) throw Fail("0", "not_owner"); e.published = if (it == 1) 1 else 0 }
            if (e.published != 1 && e.owner !== v) throw Fail("0", "not_found")
            ok("data" to requestDetails(e, v))
        },
        "estate-comments" to { me(); val e = estate(); ok("data" to comments.filter { it.estate == e.id }.map { note(it) }) },
        "add-comment" to {
            comments += Note(estate().id, me(), need("comment")[0])
            ok("data" to message("sent"), msg = "sent")
        },
        "estate-reports" to { val e = own(); ok("data" to reports.filter { it.estate == e.id }.map { note(it) }) },
        "add-report" to {
            val u = me()
            val e = estate()
            val id = int("report_id")
            reports += Note(e.id, u, params["reason"]?.takeIf { it.isNotBlank() } ?: name("report_reasons", id), id)
            ok("data" to message("sent"), msg = "sent")
        },

        // interests
        "user-interests" to {
            val u = me()
            ok("data" to interests.filter { it.user === u }.map {
                mapOf("id" to it.id, "city" to name("cities", it.cityId), "neighborhood" to name("neighborhoods", it.neighborhoodId), "category" to name("categories", it.categoryId))
            })
        },
        "add-interested" to {
            interests += Interest(++seq, me(), int("city_id"), int("neighborhood_id"), int("category_id"))
            ok("data" to message("ok"))
        },
        "delete-interest" to {
            val u = me()
            val id = int("interest_id")
            if (!interests.removeIf { it.id == id && it.user === u }) throw Fail("0", "not_found")
            ok("data" to message("deleted"), msg = "deleted")
        },
        "interested-orders" to {
            val u = me()
            val mine = interests.filter { it.user === u }
            ok("data" to published("orders").filter { o ->
                o.owner !== u && mine.any { it.categoryId == o.categoryId && it.cityId == o.cityId && (it.neighborhoodId == 0 || it.neighborhoodId in o.neighborhoods) }
            }.reversed().map { order(it) })
        },

        // chat
        "conversation-id" to {
            val u = me()
            val to = users.firstOrNull { it.id == int("receiver_id") } ?: throw Fail("0", "not_found")
            if (to === u) throw Fail("0", "self_chat")
            val estate = intOrNull("estate_id") ?: 0
            val c = conversations.firstOrNull { it.estate == estate && other(it, u) === to && (it.a === u || it.b === u) }
                ?: Conversation(++seq, u, to, estate).also { conversations += it }
            ok("data" to mapOf("conversation_id" to c.id, "user_id" to u.id, "receiver_id" to to.id, "lastPage" to pages(c)))
        },
        "send-message" to {
            val u = me()
            val c = conversation(u)
            val sent = Message(++seq, u, other(c, u), params["type"] ?: "text", need("message")[0]).also { c.messages += it }
            ok("data" to chat(c, sent), msg = "sent")
        },
        "conversation" to {
            val c = conversation(me())
            val page = intOrNull("page") ?: pages(c)
            val e = estates[c.estate]
            ok(
                "data" to (if (page in 1..pages(c)) c.messages.drop((page - 1) * PAGE).take(PAGE) else emptyList()).map { chat(c, it) },
                "estate" to (e?.let {
                    mapOf("id" to it.id, "type" to it.type, "category" to name("categories", it.categoryId), "address" to it.address,
                        "price" to if (it.type == "orders") "${it.startPrice} - ${it.endPrice}" else it.price, "features" to lines(it).take(3).joinToString(" - "))
                } ?: mapOf("id" to 0)),
                "paginate" to mapOf("currentPage" to page, "lastPage" to pages(c), "perPage" to PAGE, "total" to c.messages.size)
            )
        },
        "my-conversations" to {
            val u = me()
            ok("data" to conversations.filter { (it.a === u || it.b === u) && it.messages.isNotEmpty() }.sortedByDescending { it.messages.last().id }.map { c ->
                val o = other(c, u)
                val last = c.messages.last()
                mapOf("conversation_id" to c.id, "user_id" to o.id, "lastPage" to pages(c), "username" to o.name, "avatar" to o.avatar,
                    "message" to last.text, "messageType" to last.type, "date" to time.format(last.created))
            })
        },

        // inbound requests
        "construction-contracting" to {
            if (params["phone"] == null && params["details"] == null) ok("services" to names("contracting"), "cities" to names("cities"))
            else {
                need("phone", "details")
                store("construction-contracting")
                ok(msg = "sent")
            }
        },
        "contact-us" to {
            if (params["name"] == null && params["phone"] == null && params["message"] == null) {
                ok("data" to loc(data["contact"].asJsonObject), "socials" to ref("socials").map { loc(it) })
            } else {
                need("name", "phone", "message")
                store("contact-us")
                ok(msg = "sent")
            }
        },
        "request-service" to {
            need("name", "phone")
            int("service_id")
            store("request-service")
            ok("data" to message("sent"), msg = "sent")
        },
        "bank-transfer" to {
            val u = me()
            need("phone", "amount", "bank_name")
            store("bank-transfer", "user_id" to u.id.toString())
            ok("data" to message("sent"), msg = "sent")
        },
    )

    // ---- GET pages ----

    private fun page(parts: List<String>, r: Req): String? {
        val e = parts.getOrNull(2)?.toIntOrNull()?.let { estates[it] }
        val body = when (parts.getOrNull(1)) {
            "features" -> e?.let { "<ul>" + r.lines(it).joinToString("") { l -> "<li>${esc(l)}</li>" } + "</ul>" }
            "estate" -> e?.let {
                "<h3>${esc(r.name("categories", it.categoryId))}</h3><p>${esc(it.price)}</p><p>${esc(it.address)}</p><p>${esc(it.details)}</p>" +
                    it.images.joinToString("") { img -> "<img src=\"${img.second}\" width=\"100%\">" }
            }
            else -> data["texts"].asJsonObject[parts.getOrNull(1) ?: ""]?.let { "<p>${esc(r.localized(it))}</p>" }
        } ?: return null
        return "<html><head><meta charset=\"utf-8\"></head><body dir=\"${if (r.lang == "ar") "rtl" else "ltr"}\">$body</body></html>"
    }
}

/** Starts the stand-in on port args[0] (default 8080) with data file args[1] and keeps running. */
fun main(args: Array<String>) {
    println(Backend(args.getOrNull(1) ?: "stubs/backend/data.json").start(args.getOrNull(0)?.toInt() ?: 8080))
}
