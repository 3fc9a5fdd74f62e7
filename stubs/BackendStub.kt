/**
 * Stand-in for the app's backend, which can't be had here.
 *
 * It serves every call of the app's ApiService (the `api/<name>.php` paths) over the JDK's
 * com.sun.net.httpserver on the loopback address and a free port, and keeps all its data in memory:
 * accounts and tokens, study logs and focus sessions (from which the dashboard and app-summary
 * figures are computed), tickets with replies, recovery tickets, community posts and likes,
 * screen-time and health rows by date, profiles and the about text. `api/ai.php` gets a plain
 * stand-in answer computed from the request and the account's figures, and says so.
 *
 * Tokens come from the body's or query's `token` (or `Authorization: Bearer`); a missing or unknown
 * one gets 401. Errors are non-2xx with `{"ok":false,"error":"…"}`, which ApiResultCall turns into
 * ApiResult.Fail with that message. Day keys are `yyyy-MM-dd` in Asia/Tehran, as the app's.
 */
package com.example.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import java.util.UUID

class BackendStub {

    private class Account(val id: Int, var phone: String, var name: String, val password: String, val token: String) {
        val joined: LocalDate = today()
        var grade = ""
        var school = ""
        var goal: String? = null
        var subjects: List<Any?> = emptyList()
        var targets: List<Any?> = emptyList()
        val entries = mutableListOf<Entry>()
        val screen = sortedMapOf<String, MutableMap<String, Any?>>()
        val health = sortedMapOf<String, MutableMap<String, Any?>>()
    }

    /** A study log or a focus session; [at] is when it was posted (its end). */
    private class Entry(val id: Int, val subject: String, val topic: String, val minutes: Int, val rating: Int, val completed: Boolean, val at: LocalDateTime)
    private class Reply(val body: String, val isAdmin: Boolean, val at: LocalDateTime = now())
    private class Ticket(val id: Int, val owner: Account?, val recoveryKey: String?, val subject: String, val body: String) {
        val at: LocalDateTime = now()
        var status = "new"
        val replies = mutableListOf<Reply>()
    }
    private class Post(val id: Int, val author: Account, val name: String, val body: String) {
        val at: LocalDateTime = now()
        val likes = mutableSetOf<Int>()
    }
    private class Fail(val code: Int, message: String) : Exception(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val accounts = mutableMapOf<String, Account>() // by normalised phone
    private val tickets = mutableListOf<Ticket>()
    private val posts = mutableListOf<Post>()
    private var nextId = 1
    private var server: HttpServer? = null

    /** Starts on the loopback address and a free port; returns the base URL, ending in '/'. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://${s.address.address.hostAddress}:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Seeding: an account as `register` makes it; returns its token. */
    @Synchronized
    fun addAccount(phone: String, name: String, password: String): String = register(phone, name, password).token

    /** Seeding: support answers a ticket (also a recovery ticket), which marks it answered. */
    @Synchronized
    fun adminReply(ticketId: Int, body: String) {
        val t = tickets.find { it.id == ticketId } ?: throw IllegalArgumentException("no ticket $ticketId")
        t.replies += Reply(body, isAdmin = true)
        t.status = "done"
    }

    private fun handle(x: HttpExchange) {
        val (code, out) = try {
            val query = (x.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val text = x.requestBody.readBytes().decodeToString()
            @Suppress("UNCHECKED_CAST")
            val body = if (text.isBlank()) emptyMap() else try {
                json.fromJson(text) as Map<String, Any?>
            } catch (e: Exception) {
                throw Fail(400, "درخواست نامعتبر است")
            }
            val r = query + body
            val token = r.str("token") ?: x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            200 to synchronized(this) { route(x.requestURI.path.trimStart('/'), x.requestMethod == "POST", r, token) }
        } catch (e: Fail) {
            e.code to mapOf("ok" to false, "error" to e.message)
        } catch (e: Exception) {
            500 to mapOf("ok" to false, "error" to "خطای سرور: $e")
        }
        val bytes = json.toJson(out).toByteArray()
        x.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        x.sendResponseHeaders(code, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, post: Boolean, r: Map<String, Any?>, token: String?): Any = when (path) {
        "api/auth.php" -> if (post) auth(r) else throw Fail(405, "متد نامعتبر است")
        "api/about.php" -> mapOf(
            "ok" to true, "title" to "درباره فوکوس‌فلو", "version" to "1.0.0",
            "body" to "همراه مطالعه و تمرکز دانش‌آموز: ثبت مطالعه، تایمر تمرکز، گفت‌وگو با هم‌کلاسی‌ها و پشتیبانی.",
            "feats" to listOf(
                listOf("تایمر پومودورو", "جلسه‌های تمرکز و استراحت"),
                listOf("گزارش مطالعه", "آمار روزانه، هفتگی و ماهانه"),
                listOf("انجمن", "اشتراک پیشرفت با دیگران")
            )
        )
        else -> authed(
            accounts.values.find { !token.isNullOrBlank() && it.token == token } ?: throw Fail(401, "نشست نامعتبر است؛ دوباره وارد شو"),
            path, post, r
        )
    }

    private fun authed(a: Account, path: String, post: Boolean, r: Map<String, Any?>): Any {
        fun need(method: Boolean) { if (method != post) throw Fail(405, "متد نامعتبر است") }
        return when (path) {
            "api/student-dashboard.php" -> { need(false); dashboard(a) }
            "api/app-summary.php" -> { need(false); appSummary(a) }
            "api/study-logs.php" -> { need(true); addEntry(a, r, completed = true); mapOf("ok" to true) }
            "api/sessions.php" -> { need(true); mapOf("ok" to true, "id" to addEntry(a, r, r["completed"] as? Boolean ?: true).id) }
            "api/tickets.php" -> if (post) ticketPost(a, r) else
                mapOf("ok" to true, "tickets" to tickets.filter { it.owner == a }.asReversed().map { ticketJson(it) })
            "api/community.php" -> if (post) communityPost(a, r) else {
                mapOf("ok" to true, "posts" to posts.asReversed().map { p ->
                    mapOf(
                        "id" to "${p.id}", "display_name" to p.name, "body" to p.body, "likes_count" to p.likes.size,
                        "liked_by_me" to (a.id in p.likes), "time_ago" to ago(p.at), "created_at" to stamp(p.at), "status" to "approved"
                    )
                })
            }
            "api/screentime.php" -> if (post) {
                val date = r.str("date") ?: ymd(today())
                @Suppress("UNCHECKED_CAST")
                val apps = (r["top_apps"] as? List<Map<String, Any?>>).orEmpty().map {
                    mapOf("package" to it.str("package"), "label" to it.str("label"), "minutes" to (it.int("minutes") ?: 0))
                }
                a.screen[date] = mutableMapOf(
                    "date" to date, "total_minutes" to (r.int("total_minutes") ?: throw Fail(400, "total_minutes لازم است")),
                    "top_apps" to apps, "peak_hour" to r.int("peak_hour")
                )
                mapOf("ok" to true)
            } else mapOf("ok" to true, "data" to mapOf("days" to days(r), "rows" to lastDays(a.screen, days(r)).map { both(it) }))
            "api/health.php" -> if (post) {
                val date = r.str("date") ?: ymd(today())
                val row = a.health.getOrPut(date) { mutableMapOf("date" to date) }
                for (k in listOf("steps", "sleep_minutes", "active_minutes", "heart_min", "heart_max", "heart_avg", "calories")) {
                    r.int(k)?.let { row[k] = it } // keys left out keep their value
                }
                (r["weight_kg"] as? Number)?.let { row["weight_kg"] = it.toDouble() }
                mapOf("ok" to true, "data" to mapOf("date" to date))
            } else mapOf("ok" to true, "data" to mapOf("days" to days(r), "rows" to lastDays(a.health, days(r))))
            "api/profile-sync.php" -> {
                if (post) {
                    r.str("name")?.takeIf { it.isNotBlank() }?.let { a.name = it }
                    r.str("phone")?.let { normalise(it) }?.takeIf { it.isNotEmpty() && it !in accounts }?.let {
                        accounts.remove(a.phone)
                        a.phone = it
                        accounts[it] = a
                    }
                    r.str("grade")?.let { a.grade = it }
                    r.str("school")?.let { a.school = it }
                    r.str("goal")?.let { a.goal = it }
                    // An empty list keeps the stored one, as the app reads an empty list (applyProfileSyncDto).
                    (r["subjects"] as? List<*>)?.takeIf { it.isNotEmpty() }?.let { a.subjects = it }
                    (r["targets"] as? List<*>)?.takeIf { it.isNotEmpty() }?.let { a.targets = it }
                }
                mapOf(
                    "ok" to true,
                    "data" to mapOf("name" to a.name, "grade" to a.grade, "school" to a.school, "goal" to a.goal, "subjects" to a.subjects, "targets" to a.targets)
                )
            }
            "api/ai.php" -> { need(true); ai(a, r) }
            else -> throw Fail(404, "مسیر پیدا نشد: $path")
        }
    }

    // ── auth ──────────────────────────────────────────────────────────────────

    private fun auth(r: Map<String, Any?>): Any {
        val phone = normalise(r.str("phone") ?: "")
        return when (r.str("action")) {
            "check" -> {
                if (phone.isEmpty()) throw Fail(400, "شماره موبایل را وارد کن")
                mapOf("ok" to true, "exists" to (phone in accounts))
            }
            "register" -> login(register(r.str("phone") ?: "", r.str("name") ?: "", r.str("password") ?: ""))
            "login" -> {
                val a = accounts[phone] ?: throw Fail(404, "حسابی با این شماره ثبت نشده")
                if (a.password != r.str("password")) throw Fail(401, "رمز اشتباه است")
                login(a)
            }
            "forgot" -> {
                val key = r.str("recovery_key")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "کلید بازیابی لازم است")
                if (phone !in accounts) throw Fail(404, "حسابی با این شماره ثبت نشده")
                val t = tickets.find { it.recoveryKey == key } ?: Ticket(nextId++, null, key, "بازیابی رمز", "درخواست بازیابی رمز برای 0$phone").also { tickets += it }
                mapOf("ok" to true, "message" to "درخواست شما ثبت شد؛ پاسخ پشتیبانی همین‌جا نمایش داده می‌شود", "ticket_id" to t.id, "tracked" to true)
            }
            "recovery-thread" -> {
                val t = tickets.find { it.id == r.int("ticket_id") && it.recoveryKey != null && it.recoveryKey == r.str("recovery_key") }
                    ?: throw Fail(404, "درخواست بازیابی پیدا نشد")
                r.str("body")?.takeIf { it.isNotBlank() }?.let { addReply(t, it) }
                mapOf("ok" to true, "ticket" to ticketJson(t))
            }
            else -> throw Fail(400, "action نامعتبر است")
        }
    }

    private fun register(rawPhone: String, name: String, password: String): Account {
        val phone = normalise(rawPhone)
        if (phone.length != 10) throw Fail(400, "شماره موبایل نامعتبر است")
        if (name.isBlank() || password.isBlank()) throw Fail(400, "نام و رمز لازم است")
        if (phone in accounts) throw Fail(409, "این شماره قبلاً ثبت شده")
        return Account(nextId++, phone, name.trim(), password, UUID.randomUUID().toString().replace("-", "")).also { accounts[phone] = it }
    }

    private fun login(a: Account) = mapOf("ok" to true, "token" to a.token, "studentId" to "${a.id}", "name" to a.name)

    // ── study logs, focus sessions and the figures from them ─────────────────

    private fun addEntry(a: Account, r: Map<String, Any?>, completed: Boolean): Entry {
        val subject = r.str("subject")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "درس را انتخاب کن")
        val minutes = r.int("minutes")?.takeIf { it > 0 } ?: throw Fail(400, "مدت مطالعه باید بیشتر از صفر باشد")
        return Entry(nextId++, subject, r.str("topic") ?: "", minutes, r.int("rating") ?: 3, completed, now()).also { a.entries += it }
    }

    /** Minutes per hour of day, each entry spread back from its end; only [day]'s if given. */
    private fun hourly(entries: List<Entry>, day: LocalDate?): List<Int> {
        val h = IntArray(24)
        for (e in entries) for (i in 1..e.minutes) {
            val t = e.at.minusMinutes(i.toLong())
            if (day == null || t.toLocalDate() == day) h[t.hour]++
        }
        return h.toList()
    }

    private fun streak(a: Account): Int {
        val days = a.entries.map { it.at.toLocalDate() }.toSet()
        var d = today().let { if (it in days) it else it.minusDays(1) }
        var n = 0
        while (d in days) { n++; d = d.minusDays(1) }
        return n
    }

    private fun Account.on(from: LocalDate, to: LocalDate = from) = entries.filter { it.at.toLocalDate() in from..to }

    private fun dashboard(a: Account): Map<String, Any?> {
        val today = today()
        val todays = a.on(today)
        val week = a.on(weekStart(today), today)
        val titles = (a.entries.map { it.subject } + a.subjects.mapNotNull { (it as? Map<*, *>)?.get("title") as? String }).distinct()
        val ranked = a.entries.groupBy { it.subject }.mapValues { e -> e.value.sumOf { it.minutes } }.entries.sortedByDescending { it.value }.map { it.key }
        return mapOf(
            "ok" to true, "todayMinutes" to todays.sumOf { it.minutes }, "streak" to streak(a),
            "profile" to mapOf(
                "id" to "${a.id}", "name" to a.name, "phone" to "0${a.phone}", "grade" to a.grade, "school" to a.school, "goal" to a.goal,
                "favorites" to ranked.take(2), "weakest" to ranked.drop(2).asReversed().take(2), "joinedDate" to ymd(a.joined),
                "streak" to streak(a), "minutesToday" to todays.sumOf { it.minutes }
            ),
            "subjects" to titles.map { t ->
                val w = week.filter { it.subject == t }
                mapOf(
                    "title" to t, "minutesToday" to todays.filter { it.subject == t }.sumOf { it.minutes },
                    "minutesThisWeek" to w.sumOf { it.minutes }, "totalSessions" to w.size,
                    "averageSessionMinutes" to if (w.isEmpty()) 0 else w.sumOf { it.minutes } / w.size,
                    "longestSessionMinutes" to (todays.filter { it.subject == t }.maxOfOrNull { it.minutes } ?: 0),
                    "recentTopics" to a.entries.asReversed().filter { it.subject == t && it.topic.isNotBlank() }.map { it.topic }.distinct().take(3)
                )
            },
            "recentLogs" to a.entries.asReversed().take(10).map {
                mapOf("subject" to it.subject, "durationMinutes" to it.minutes, "topic" to it.topic, "rating" to it.rating)
            },
            "hourlyToday" to hourly(todays, today)
        )
    }

    private fun appSummary(a: Account): Map<String, Any?> {
        val today = today()
        val month = a.on(today.minusDays(29), today)
        val thisWeek = a.on(weekStart(today), today).sumOf { it.minutes }
        val prevWeek = a.on(weekStart(today).minusDays(7), weekStart(today).minusDays(1)).sumOf { it.minutes }
        val activeDays = month.map { it.at.toLocalDate() }.distinct().size
        val byHour = hourly(month, null)
        val best = byHour.indices.maxByOrNull { byHour[it] }?.takeIf { byHour[it] > 0 }
        val screenRows = lastDays(a.screen, 7)
        val healthRows = lastDays(a.health, 7)
        val stats = mapOf(
            "totalMinutes" to month.sumOf { it.minutes }, "totalSessions" to month.size, "activeDays" to activeDays,
            "avgSessionMinutes" to if (month.isEmpty()) 0 else month.sumOf { it.minutes } / month.size,
            "longestSessionMinutes" to (month.maxOfOrNull { it.minutes } ?: 0),
            "avgSessionsPerDay" to if (activeDays == 0) 0.0 else month.size.toDouble() / activeDays,
            "completionRate" to if (month.isEmpty()) 0.0 else month.count { it.completed }.toDouble() / month.size,
            "weekMinutes" to thisWeek, "prevWeekMinutes" to prevWeek, "weekDeltaMinutes" to thisWeek - prevWeek,
            "weekDeltaPercent" to if (prevWeek == 0) null else (thisWeek - prevWeek) * 100.0 / prevWeek,
            "bestHourStart" to best, "bestHourEnd" to best?.let { (it + 1) % 24 },
            "bestHourLabel" to best?.let { String.format(Locale.ROOT, "%02d:00 تا %02d:00", it, (it + 1) % 24) },
            "avgScreenMinutes" to lastDays(a.screen, 30).map { it["total_minutes"] as Int }.takeIf { it.isNotEmpty() }?.average()?.toInt(),
            "avgSleepMinutes" to lastDays(a.health, 30).mapNotNull { it["sleep_minutes"] as Int? }.takeIf { it.isNotEmpty() }?.average()?.toInt()
        )
        val todayHealth = a.health[ymd(today)]
        val todayScreen = a.screen[ymd(today)]
        return mapOf(
            "ok" to true, "monthStats" to stats,
            "sessionsPerDay" to (29 downTo 0).map { today.minusDays(it.toLong()) }.map { d ->
                val e = a.on(d)
                mapOf("date" to ymd(d), "weekday" to WEEKDAYS[d.dayOfWeek.value - 1], "minutes" to e.sumOf { it.minutes }, "sessions" to e.size)
            },
            "weekly" to (0..3).map { w ->
                val from = weekStart(today).minusWeeks(w.toLong())
                val e = a.on(from, from.plusDays(6))
                mapOf(
                    "label" to if (w == 0) "این هفته" else "$w هفته قبل", "from" to ymd(from), "to" to ymd(from.plusDays(6)),
                    "minutes" to e.sumOf { it.minutes }, "sessions" to e.size
                )
            },
            "health" to (todayHealth.orEmpty().mapKeys { camel(it.key) } + mapOf(
                "today" to todayHealth?.let { mapOf("date" to it["date"], "sleepMinutes" to it["sleep_minutes"], "steps" to it["steps"]) },
                "averageSleepMinutes" to healthRows.mapNotNull { it["sleep_minutes"] as Int? }.takeIf { it.isNotEmpty() }?.average()?.toInt(),
                "rows" to healthRows.map { mapOf("date" to it["date"], "steps" to it["steps"], "sleepMinutes" to it["sleep_minutes"]) }
            )),
            "screentime" to mapOf(
                "today" to todayScreen?.let { both(it) }, "todayMinutes" to todayScreen?.get("total_minutes"),
                "yesterdayMinutes" to a.screen[ymd(today.minusDays(1))]?.get("total_minutes"),
                "averageMinutes" to screenRows.map { it["total_minutes"] as Int }.takeIf { it.isNotEmpty() }?.average()?.toInt(),
                "rows" to screenRows.map { both(it) }
            ),
            "profile" to mapOf("id" to "${a.id}", "name" to a.name, "phone" to "0${a.phone}", "grade" to a.grade, "school" to a.school, "goal" to a.goal, "streak" to streak(a), "minutesToday" to a.on(today).sumOf { it.minutes }, "today" to ymd(today))
        )
    }

    // ── tickets ───────────────────────────────────────────────────────────────

    private fun ticketPost(a: Account, r: Map<String, Any?>): Any {
        if (r.str("action") == "reply") {
            val t = tickets.find { it.id == r.int("ticket_id") && it.owner == a } ?: throw Fail(404, "تیکت پیدا نشد")
            val body = r.str("body")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "متن پاسخ خالی است")
            val reply = addReply(t, body)
            return mapOf("ok" to true, "data" to mapOf("ticket_id" to t.id, "reply" to replyJson(reply), "message" to "پاسخ ثبت شد"))
        }
        val subject = r.str("subject")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "موضوع تیکت خالی است")
        val body = r.str("body")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "متن تیکت خالی است")
        val t = Ticket(nextId++, a, null, subject, body).also { tickets += it }
        return mapOf("ok" to true, "ticket_id" to t.id, "id" to t.id, "message" to "تیکت ثبت شد", "data" to ticketJson(t))
    }

    private fun addReply(t: Ticket, body: String) = Reply(body.trim(), isAdmin = false).also { t.replies += it; t.status = "new" }

    private fun replyJson(p: Reply) = mapOf("body" to p.body, "isAdmin" to p.isAdmin, "createdAt" to stamp(p.at))

    private fun ticketJson(t: Ticket) = mapOf(
        "id" to t.id, "subject" to t.subject, "body" to t.body, "status" to t.status, "createdAt" to stamp(t.at),
        "replies" to t.replies.map { replyJson(it) }
    )

    // ── community ─────────────────────────────────────────────────────────────

    private fun communityPost(a: Account, r: Map<String, Any?>): Any = when (r.str("action")) {
        "post" -> {
            val body = r.str("body")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "متن پست خالی است")
            // No moderator here: a post is approved as soon as it is stored.
            val p = Post(nextId++, a, r.str("name")?.takeIf { it.isNotBlank() } ?: a.name, body).also { posts += it }
            mapOf("ok" to true, "id" to "${p.id}", "message" to "پست منتشر شد")
        }
        "like" -> {
            val p = posts.find { "${it.id}" == r.str("post_id") } ?: throw Fail(404, "پست پیدا نشد")
            if (!p.likes.remove(a.id)) p.likes += a.id
            mapOf("ok" to true, "liked" to (a.id in p.likes), "likes_count" to p.likes.size)
        }
        else -> throw Fail(400, "action نامعتبر است")
    }

    // ── AI (stand-in) ─────────────────────────────────────────────────────────

    private fun ai(a: Account, r: Map<String, Any?>): Any {
        val started = System.nanoTime()
        fun ms() = ((System.nanoTime() - started) / 1_000_000).toInt()
        return when (r.str("action")) {
            "chat" -> {
                val last = (r["messages"] as? List<*>).orEmpty().mapNotNull { it as? Map<*, *> }
                    .lastOrNull { it["role"] == "user" }?.get("content") as? String
                if (last.isNullOrBlank()) throw Fail(400, "پیامی فرستاده نشده")
                val today = a.on(today()).sumOf { it.minutes }
                val reply = "پاسخ جایگزین (هوش مصنوعی در دسترس نیست): پیامت «${last.trim()}» رسید. " +
                    "امروز $today دقیقه مطالعه ثبت کرده‌ای و زنجیرهٔ مطالعه‌ات ${streak(a)} روز است."
                mapOf("ok" to true, "reply" to reply, "ms" to ms())
            }
            "analyze" -> {
                val days = (r.int("days") ?: 7).coerceIn(1, 90)
                val e = a.on(today().minusDays(days - 1L), today())
                val bySubject = e.groupBy { it.subject }.mapValues { s -> s.value.sumOf { it.minutes } }.entries.sortedByDescending { it.value }
                val text = "تحلیل جایگزین (هوش مصنوعی در دسترس نیست؛ از داده‌های خودت ساخته شده): " + if (e.isEmpty()) {
                    "در $days روز گذشته مطالعه‌ای ثبت نشده است."
                } else {
                    "در $days روز گذشته ${e.sumOf { it.minutes }} دقیقه در ${e.size} جلسه و ${e.map { it.at.toLocalDate() }.distinct().size} روز مطالعه کرده‌ای. " +
                        "بیشترین: ${bySubject.first().key} (${bySubject.first().value} دقیقه)؛ کمترین: ${bySubject.last().key} (${bySubject.last().value} دقیقه). " +
                        "میانگین امتیاز جلسه‌ها: ${String.format(Locale.ROOT, "%.1f", e.map { it.rating }.average())} از ۵."
                }
                mapOf("ok" to true, "analysis" to text, "ms" to ms())
            }
            else -> throw Fail(400, "action نامعتبر است")
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private fun days(r: Map<String, Any?>) = (r.int("days") ?: 7).coerceIn(1, 366)

    /** Rows of the last [days] days up to today, oldest first. */
    private fun lastDays(rows: Map<String, Map<String, Any?>>, days: Int): List<Map<String, Any?>> {
        val from = ymd(today().minusDays(days - 1L))
        val to = ymd(today())
        return rows.filterKeys { it in from..to }.values.toList()
    }

    /** A screen-time row with both the snake_case keys it was posted with and camelCase ones. */
    private fun both(row: Map<String, Any?>) = row + row.mapKeys { camel(it.key) }

    private fun camel(k: String) = k.split('_').mapIndexed { i, p -> if (i == 0) p else p.replaceFirstChar { it.uppercase() } }.joinToString("")

    private fun ago(t: LocalDateTime): String {
        val m = ChronoUnit.MINUTES.between(t, now())
        return when {
            m < 1 -> "همین حالا"
            m < 60 -> "$m دقیقه پیش"
            m < 1440 -> "${m / 60} ساعت پیش"
            else -> "${m / 1440} روز پیش"
        }
    }

    private companion object {
        val TEHRAN: ZoneId = ZoneId.of("Asia/Tehran")
        val WEEKDAYS = listOf("دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه")
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun now(): LocalDateTime = LocalDateTime.now(TEHRAN)
        fun today(): LocalDate = LocalDate.now(TEHRAN)
        fun ymd(d: LocalDate): String = d.toString()
        fun stamp(t: LocalDateTime): String = t.format(STAMP)

        /** The Iranian week starts on Saturday. */
        fun weekStart(d: LocalDate): LocalDate = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY))

        /** Digits only, without a leading +98/98/0: the last 10 digits of a mobile number. */
        fun normalise(phone: String): String = phone.filter { it.isDigit() }.takeLast(10)

        fun Map<String, Any?>.str(k: String): String? = when (val v = this[k]) {
            is String -> v
            is Number, is Boolean -> v.toString()
            else -> null
        }

        fun Map<String, Any?>.int(k: String): Int? = when (val v = this[k]) {
            is Number -> v.toInt()
            is String -> v.trim().toDoubleOrNull()?.toInt()
            else -> null
        }
    }
}
