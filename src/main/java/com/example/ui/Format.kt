/*
 * Formats numbers, durations, percentages, hours and dates for display with Persian digits, and
 * converts Gregorian dates to the Jalali calendar. Most helpers return "—" for null, blank or
 * unparseable input. The date helpers split a "yyyy-MM-dd" string and pass its parts to
 * gregorianToJalali. gregorianToJalali goes through a day number using g2d and d2g, and asks
 * jalCal for the year's March start and leap state. The weekday and today's date are computed in
 * the Asia/Tehran zone.
 */
package com.example.ui

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// ─── Numerals ────────────────────────────────────────────────────────────────

fun faNum(s: String): String = s.map { c ->
    if (c in '0'..'9') ('۰' + (c - '0')) else c
}.joinToString("")

fun faInt(v: Int): String = faNum(v.toString())

/**
 * Rounds to one decimal with a US locale so the separator is a dot, then drops a trailing ".0"
 * before mapping digits; 3.04 gives "3", 2.46 gives "2.5".
 */
fun faDouble(v: Double): String {
    val s = String.format(Locale.US, "%.1f", v)
    return faNum(if (s.endsWith(".0")) s.dropLast(2) else s)
}

/**
 * Splits into hours and minutes and omits a zero part; 125 gives 2 hours and 5 minutes, 60 gives
 * hours only.
 */
fun faDuration(minutes: Int?): String {
    if (minutes == null) return "—"
    if (minutes <= 0) return "۰ دقیقه"
    val h = minutes / 60
    val m = minutes % 60
    return when {
        h > 0 && m > 0 -> "${faInt(h)} ساعت و ${faInt(m)} دقیقه"
        h > 0          -> "${faInt(h)} ساعت"
        else           -> "${faInt(m)} دقیقه"
    }
}

/**
 * Unlike faDuration, this keeps Latin digits and has no zero guard; 90 gives "1h 30m" and 0 gives
 * "0m".
 */
fun faDurationShort(minutes: Int?): String {
    if (minutes == null) return "—"
    val h = minutes / 60; val m = minutes % 60
    return (if (h > 0) "${h}h " else "") + "${m}m"
}

fun faPercent(value: Double?): String {
    if (value == null) return "—"
    return faDouble(value) + "٪"
}

/**
 * Clamps to 0..24 and pads to two digits, so 7 gives ۰۷:۰۰ and 30 gives ۲۴:۰۰.
 */
fun faClock(hour: Int?): String {
    if (hour == null) return "—"
    val h = hour.coerceIn(0, 24).toString().padStart(2, '0')
    return faNum(h) + ":۰۰"
}

fun faDayLabel(ymd: String): String {
    if (ymd.isBlank()) return "—"
    // Ordered to match Calendar.DAY_OF_WEEK, which starts at 1 for Sunday, hence the minus one
    // below.
    val weekdayNames = listOf("یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه")
    return try {
        val parts = ymd.split("-")
        if (parts.size < 3) return "—"
        // clear() drops the current time so that only the parsed date is set; the month is
        // zero-based in Calendar, and non-numeric parts throw into the catch.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran")).apply {
            clear()
            set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        }
        weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]
    } catch (e: Exception) { "—" }
}

/**
 * Uses the Tehran zone, so the date changes at local midnight there; the output has the shape the
 * label helpers parse.
 */
fun faTodayYmd(): String = try {
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("Asia/Tehran")
    }.format(Date())
} catch (e: Exception) { "" }

// ─── Jalali Calendar ─────────────────────────────────────────────────────────

val jalaliMonths = listOf(
    "فروردین", "اردیبهشت", "خرداد",
    "تیر", "مرداد", "شهریور",
    "مهر", "آبان", "آذر",
    "دی", "بهمن", "اسفند"
)

// Returns (years since the last leap year, day of March on which Farvardin 1 falls) for Jalali year jy.
private fun jalCal(jy: Int): Pair<Int, Int> {
    val cycles = intArrayOf(
        -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181,
        1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178
    )
    val gy = jy + 621
    var leapJ = -14
    var jp = cycles[0]
    var jm = 0
    var jump = 0
    // Walks the table until the first entry above jy, adding leap days for each full span passed.
    for (i in 1 until cycles.size) {
        jm = cycles[i]
        jump = jm - jp
        if (jy < jm) break
        leapJ += (jump / 33) * 8 + ((jump % 33) / 4)
        jp = jm
    }
    val n = jy - jp
    leapJ += (n / 33) * 8 + ((n % 33 + 3) / 4)
    if ((jump % 33) == 4 && (jump - n) == 4) leapJ++
    val leapG = gy / 4 - ((gy / 100 + 1) * 3 / 4) - 150
    val march = 20 + leapJ - leapG
    val step = if (jump - n < 6) (n - jump + ((jump + 4) / 33) * 33) else n
    val leap = (((step + 1) % 33 - 1) % 4)
    return Pair(if (leap == -1) 4 else leap, march)
}

// Gregorian date to Julian day number.
private fun g2d(gy: Int, gm: Int, gd: Int): Int {
    val d = ((gy + ((gm - 8) / 6) + 100100) * 1461) / 4 +
            ((153 * ((gm + 9) % 12) + 2) / 5) + gd - 34840408
    return d - ((gy + 100100 + ((gm - 8) / 6)) / 100) * 3 / 4 + 752
}

// Julian day number to Gregorian date.
private fun d2g(jdn: Int): Triple<Int, Int, Int> {
    val j = 4 * jdn + 139361631 +
            ((4 * jdn + 183187720) / 146097) * 3 / 4 * 4 - 3908
    val i = (j % 1461) / 4 * 5 + 308
    val gd = (i % 153) / 5 + 1
    val gm = ((i / 153) % 12) + 1
    val gy = j / 1461 - 100100 + (8 - gm) / 6
    return Triple(gy, gm, gd)
}

/**
 * Days on or after Farvardin 1 fill months 1–6 of 31 days (offsets 0..185) and then months of 30
 * days. Earlier days belong to the previous year and are counted from its month 7. For example,
 * offset 186 gives month 7 day 1, and offset -1 becomes 178 in a non-leap year, giving month 12
 * day 29.
 */
fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
    val jdn = g2d(gy, gm, gd)
    val (jgy, _, _) = d2g(jdn)
    var jy = jgy - 621
    val (leap, march) = jalCal(jy)
    val farvardin1Jdn = g2d(jgy, 3, march)
    var jd = jdn - farvardin1Jdn
    var jm: Int
    if (jd >= 0) {
        if (jd <= 185) {
            jm = 1 + jd / 31
            jd = 1 + jd % 31
        } else {
            jd -= 186
            jm = 7 + jd / 30
            jd = 1 + jd % 30
        }
    } else {
        jy -= 1
        jd += if (leap == 1) 180 else 179
        jm = 7 + jd / 30
        jd = 1 + jd % 30
    }
    return Triple(jy, jm, jd)
}

/**
 * From month 8 on, the (jm/7)*(jm-7) term removes one day per 30-day month; month 8 day 1 lands
 * 216 days after Farvardin 1.
 */
fun jalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> {
    val jdn = g2d(jy + 621, 3, jalCal(jy).second) +
            (jm - 1) * 31 - (jm / 7) * (jm - 7) + jd - 1
    return d2g(jdn)
}

/**
 * Month 12 has 30 days only when jalCal reports zero years since the last leap year.
 */
fun jalaliMonthLength(jy: Int, jm: Int): Int = when {
    jm in 1..6  -> 31
    jm in 7..11 -> 30
    else -> if (jalCal(jy).first == 0) 30 else 29
}

/**
 * Takes the weekday from the Gregorian string and the day and month from the conversion, and
 * leaves out the year.
 */
fun faJalaliDateLabel(ymd: String): String {
    if (ymd.isBlank()) return "—"
    return try {
        val parts = ymd.split("-")
        if (parts.size < 3) return "—"
        val (_, jm, jd) = gregorianToJalali(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        "${faDayLabel(ymd)} ${faInt(jd)} ${jalaliMonths[jm - 1]}"
    } catch (e: Exception) { "—" }
}

/**
 * Pads month and day but not the year, giving e.g. ۱۴۰۳/۰۱/۰۵.
 */
fun faJalaliShort(ymd: String): String {
    if (ymd.isBlank()) return "—"
    return try {
        val parts = ymd.split("-")
        if (parts.size < 3) return "—"
        val (jy, jm, jd) = gregorianToJalali(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        faInt(jy) + "/" + faNum(jm.toString().padStart(2, '0')) + "/" + faNum(jd.toString().padStart(2, '0'))
    } catch (e: Exception) { "—" }
}
