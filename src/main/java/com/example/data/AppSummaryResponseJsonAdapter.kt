/*
 * Converts an AppSummaryResponse to and from a JSON object with eight optional keys through Moshi.
 * Each nested value is handled by its own delegate adapter, looked up once from the Moshi instance
 * when this adapter is built and reused on every call. fromJson matches each key against a fixed
 * name table, reads the value through that key's delegate, and clears one bit of a mask for each
 * key it sees. If every key was present it calls the primary constructor. Otherwise it uses a
 * reflective constructor, looked up once and cached, that takes the mask so absent keys get their
 * declared defaults. toJson writes all eight keys in table order through the same delegates.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppSummaryResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppSummaryResponse>() {
    /**
     * The position of each name is the index selectName returns and also fixes the mask bit in
     * fromJson, e.g. "weekly" is index 3 and bit 0x8, so reordering here means updating the when
     * branches and bits together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok",
            "monthStats", "sessionsPerDay", "weekly", "health", "screentime", "profile", "data")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableMonthStatsDtoAdapter: JsonAdapter<MonthStatsDto?> = moshi.adapter<MonthStatsDto?>(MonthStatsDto::class.java, emptySet(), "monthStats")

    /**
     * Types.newParameterizedType keeps the SessionDayDto element type, so Moshi picks a list
     * adapter that decodes each element, which List::class.java alone would not give.
     */
    private val nullableListOfSessionDayDtoAdapter: JsonAdapter<List<SessionDayDto>?> = moshi.adapter<List<SessionDayDto>?>(Types.newParameterizedType(List::class.java, SessionDayDto::class.java), emptySet(), "sessionsPerDay")

    private val nullableListOfWeeklyDtoAdapter: JsonAdapter<List<WeeklyDto>?> = moshi.adapter<List<WeeklyDto>?>(Types.newParameterizedType(List::class.java, WeeklyDto::class.java), emptySet(), "weekly")

    private val nullableAppHealthDtoAdapter: JsonAdapter<AppHealthDto?> = moshi.adapter<AppHealthDto?>(AppHealthDto::class.java, emptySet(), "health")

    private val nullableAppScreenTimeDtoAdapter: JsonAdapter<AppScreenTimeDto?> = moshi.adapter<AppScreenTimeDto?>(AppScreenTimeDto::class.java, emptySet(), "screentime")

    private val nullableAppProfileDtoAdapter: JsonAdapter<AppProfileDto?> = moshi.adapter<AppProfileDto?>(AppProfileDto::class.java, emptySet(), "profile")

    private val nullableAppSummaryDataDtoAdapter: JsonAdapter<AppSummaryDataDto?> = moshi.adapter<AppSummaryDataDto?>(AppSummaryDataDto::class.java, emptySet(), "data")

    // Cached synthetic defaults constructor, used when some properties are absent from the JSON.
    @Volatile
    private var constructorRef: Constructor<AppSummaryResponse>? = null

    /**
     * Returns "GeneratedJsonAdapter(AppSummaryResponse)", exactly 40 characters, which is the
     * builder's initial capacity.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("AppSummaryResponse").append(')') }

    /**
     * A key with JSON null still clears its bit, so an explicit null replaces the default while a
     * missing key keeps it; a repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): AppSummaryResponse {
        var ok: Boolean? = null
        var monthStats: MonthStatsDto? = null
        var sessionsPerDay: List<SessionDayDto>? = null
        var weekly: List<WeeklyDto>? = null
        var health: AppHealthDto? = null
        var screentime: AppScreenTimeDto? = null
        var profile: AppProfileDto? = null
        var `data`: AppSummaryDataDto? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown key's value must be consumed too, or the next hasNext/selectName
                    // would land inside it.
                    reader.skipValue()
                }
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    monthStats = nullableMonthStatsDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    sessionsPerDay = nullableListOfSessionDayDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    weekly = nullableListOfWeeklyDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    health = nullableAppHealthDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    screentime = nullableAppScreenTimeDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    profile = nullableAppProfileDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    `data` = nullableAppSummaryDataDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 is -1 with the low eight bits cleared, meaning all eight keys appeared; a
        // body with only "ok" and "data" leaves 0xffffff7e and falls through to the reflective
        // path.
        if (mask0 == 0xffffff00.toInt()) {
            return AppSummaryResponse(
                `ok` = ok,
                `monthStats` = monthStats,
                `sessionsPerDay` = sessionsPerDay,
                `weekly` = weekly,
                `health` = health,
                `screentime` = screentime,
                `profile` = profile,
                `data` = `data`,
            )
        }
        // The parameter list must match the declared defaults constructor exactly: eight property
        // types (both lists erased to List), then the int mask and the marker, so any change to
        // AppSummaryResponse's properties needs this list and the newInstance arguments updated.
        val localConstructor: Constructor<AppSummaryResponse> = this.constructorRef
            ?: AppSummaryResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaObjectType,
                MonthStatsDto::class.java,
                List::class.java,
                List::class.java,
                AppHealthDto::class.java,
                AppScreenTimeDto::class.java,
                AppProfileDto::class.java,
                AppSummaryDataDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Each set bit in mask0 tells the constructor to use that property's default instead of
        // the passed null; the final null fills the marker parameter.
        return localConstructor.newInstance(
            ok,
            monthStats,
            sessionsPerDay,
            weekly,
            health,
            screentime,
            profile,
            `data`,
            mask0,
            null,
        )
    }

    /**
     * A null value throws; callers needing null output wrap this adapter with nullSafe(). Whether
     * null-valued keys appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: AppSummaryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.`ok`)
        writer.name("monthStats")
        nullableMonthStatsDtoAdapter.toJson(writer, value_.`monthStats`)
        writer.name("sessionsPerDay")
        nullableListOfSessionDayDtoAdapter.toJson(writer, value_.`sessionsPerDay`)
        writer.name("weekly")
        nullableListOfWeeklyDtoAdapter.toJson(writer, value_.`weekly`)
        writer.name("health")
        nullableAppHealthDtoAdapter.toJson(writer, value_.`health`)
        writer.name("screentime")
        nullableAppScreenTimeDtoAdapter.toJson(writer, value_.`screentime`)
        writer.name("profile")
        nullableAppProfileDtoAdapter.toJson(writer, value_.`profile`)
        writer.name("data")
        nullableAppSummaryDataDtoAdapter.toJson(writer, value_.`data`)
        writer.endObject()
    }
}
