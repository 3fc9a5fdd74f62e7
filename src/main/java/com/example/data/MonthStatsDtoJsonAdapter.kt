/*
 * Converts MonthStatsDto to and from JSON objects with Moshi, reading and writing nineteen named
 * properties. fromJson matches each incoming name against the options table, reads its value
 * through one of three shared nullable adapters, and clears that property's bit in a presence
 * mask. When every property was seen it calls the ordinary constructor. Otherwise it calls a
 * constructor found by reflection and cached in constructorRef, which receives the mask so that
 * absent properties take their declared defaults. toJson writes every property in the same fixed
 * order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MonthStatsDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MonthStatsDto>() {
    /**
     * Each name's position is the index selectName returns and the case number in fromJson, so
     * reordering or inserting a name shifts every case and bit after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "totalMinutes",
        "totalSessions", "avgScreenMinutes", "avgSleepMinutes",
        "weekMinutes", "prevWeekMinutes",
        "avgSessionsPerDay", "avgSessionMinutes",
        "longestSessionMinutes", "avgDistractionMinutes", "completionRate",
        "bestHourStart", "bestHourEnd", "bestHourNote", "bestHourLabel",
        "weekDeltaMinutes", "weekDeltaPercent", "monthLabel", "activeDays",
    )

    /**
     * One adapter per value type is shared by every property of that type, and the name passed is
     * only the first property that uses it; the nullable type lets a JSON null through as well as
     * a number.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "totalMinutes")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "avgSessionsPerDay")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "bestHourNote")

    @Volatile
    private var constructorRef: Constructor<MonthStatsDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(MonthStatsDto)"

    override fun fromJson(reader: JsonReader): MonthStatsDto {
        // All locals start null, so a property missing from the JSON and one sent as an explicit
        // null look the same here; only the mask tells them apart.
        var totalMinutes: Int? = null; var totalSessions: Int? = null; var avgScreenMinutes: Int? = null; var avgSleepMinutes: Int? = null
        var weekMinutes: Int? = null; var prevWeekMinutes: Int? = null
        var avgSessionsPerDay: Double? = null; var avgSessionMinutes: Int? = null; var longestSessionMinutes: Int? = null
        var avgDistractionMinutes: Int? = null; var completionRate: Double? = null
        var bestHourStart: Int? = null; var bestHourEnd: Int? = null; var bestHourNote: String? = null; var bestHourLabel: String? = null
        var weekDeltaMinutes: Int? = null; var weekDeltaPercent: Double? = null; var monthLabel: String? = null; var activeDays: Int? = null
        // Each bit still set marks a property that was absent and takes its default value
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // An index of -1 means a name not in the table; its name and whole value are skipped,
            // so unknown keys are ignored rather than rejected.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A present property clears its own bit, 1 shl index, even when its value is null;
                // for example a JSON null for totalMinutes clears bit 1, and null is passed on
                // instead of the default.
                0 -> { totalMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 1.inv() }
                1 -> { totalSessions = nullableIntAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { avgScreenMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { avgSleepMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 8.inv() }
                4 -> { weekMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { prevWeekMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 32.inv() }
                6 -> { avgSessionsPerDay = nullableDoubleAdapter.fromJson(reader); mask = mask and 64.inv() }
                7 -> { avgSessionMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 128.inv() }
                8 -> { longestSessionMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 256.inv() }
                9 -> { avgDistractionMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 512.inv() }
                10 -> { completionRate = nullableDoubleAdapter.fromJson(reader); mask = mask and 1024.inv() }
                11 -> { bestHourStart = nullableIntAdapter.fromJson(reader); mask = mask and 2048.inv() }
                12 -> { bestHourEnd = nullableIntAdapter.fromJson(reader); mask = mask and 4096.inv() }
                13 -> { bestHourNote = nullableStringAdapter.fromJson(reader); mask = mask and 8192.inv() }
                14 -> { bestHourLabel = nullableStringAdapter.fromJson(reader); mask = mask and 16384.inv() }
                15 -> { weekDeltaMinutes = nullableIntAdapter.fromJson(reader); mask = mask and 32768.inv() }
                16 -> { weekDeltaPercent = nullableDoubleAdapter.fromJson(reader); mask = mask and 65536.inv() }
                17 -> { monthLabel = nullableStringAdapter.fromJson(reader); mask = mask and 131072.inv() }
                18 -> { activeDays = nullableIntAdapter.fromJson(reader); mask = mask and 262144.inv() }
            }
        }
        reader.endObject()

        // 0xFFF80000 is -1 with the low 19 bits cleared, meaning every property was present, so
        // the primary constructor takes the read values directly without reflection.
        if (mask == 0xFFF80000.toInt()) {
            return MonthStatsDto(
                totalMinutes, totalSessions, avgScreenMinutes, avgSleepMinutes,
                weekMinutes, prevWeekMinutes,
                avgSessionsPerDay, avgSessionMinutes,
                longestSessionMinutes, avgDistractionMinutes, completionRate,
                bestHourStart, bestHourEnd, bestHourNote, bestHourLabel,
                weekDeltaMinutes, weekDeltaPercent, monthLabel, activeDays,
            )
        }

        // The lookup lists the 19 property types boxed, then the primitive int mask and the marker
        // type, matching the synthetic constructor Kotlin generates for default arguments; any
        // change to the property list must change this list and the argument order below.
        val ctor = constructorRef ?: MonthStatsDto::class.java.getDeclaredConstructor(
            Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType,
            Double::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
            Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, String::class.java,
            Int::class.javaObjectType, Double::class.javaObjectType, String::class.java, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        // With only "activeDays" absent, bit 262144 remains set, mask is 0xFFFC0000, and
        // activeDays takes its declared default while the local null is ignored.
        return ctor.newInstance(
            totalMinutes, totalSessions, avgScreenMinutes, avgSleepMinutes,
            weekMinutes, prevWeekMinutes,
            avgSessionsPerDay, avgSessionMinutes,
            longestSessionMinutes, avgDistractionMinutes, completionRate,
            bestHourStart, bestHourEnd, bestHourNote, bestHourLabel,
            weekDeltaMinutes, weekDeltaPercent, monthLabel, activeDays,
            mask, null,
        )
    }

    override fun toJson(writer: JsonWriter, value: MonthStatsDto?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written under its own name in the options order, and null properties
        // are handed to the nullable adapters rather than dropped here.
        writer.beginObject()
        writer.name("totalMinutes"); nullableIntAdapter.toJson(writer, value.totalMinutes)
        writer.name("totalSessions"); nullableIntAdapter.toJson(writer, value.totalSessions)
        writer.name("avgScreenMinutes"); nullableIntAdapter.toJson(writer, value.avgScreenMinutes)
        writer.name("avgSleepMinutes"); nullableIntAdapter.toJson(writer, value.avgSleepMinutes)
        writer.name("weekMinutes"); nullableIntAdapter.toJson(writer, value.weekMinutes)
        writer.name("prevWeekMinutes"); nullableIntAdapter.toJson(writer, value.prevWeekMinutes)
        writer.name("avgSessionsPerDay"); nullableDoubleAdapter.toJson(writer, value.avgSessionsPerDay)
        writer.name("avgSessionMinutes"); nullableIntAdapter.toJson(writer, value.avgSessionMinutes)
        writer.name("longestSessionMinutes"); nullableIntAdapter.toJson(writer, value.longestSessionMinutes)
        writer.name("avgDistractionMinutes"); nullableIntAdapter.toJson(writer, value.avgDistractionMinutes)
        writer.name("completionRate"); nullableDoubleAdapter.toJson(writer, value.completionRate)
        writer.name("bestHourStart"); nullableIntAdapter.toJson(writer, value.bestHourStart)
        writer.name("bestHourEnd"); nullableIntAdapter.toJson(writer, value.bestHourEnd)
        writer.name("bestHourNote"); nullableStringAdapter.toJson(writer, value.bestHourNote)
        writer.name("bestHourLabel"); nullableStringAdapter.toJson(writer, value.bestHourLabel)
        writer.name("weekDeltaMinutes"); nullableIntAdapter.toJson(writer, value.weekDeltaMinutes)
        writer.name("weekDeltaPercent"); nullableDoubleAdapter.toJson(writer, value.weekDeltaPercent)
        writer.name("monthLabel"); nullableStringAdapter.toJson(writer, value.monthLabel)
        writer.name("activeDays"); nullableIntAdapter.toJson(writer, value.activeDays)
        writer.endObject()
    }
}
