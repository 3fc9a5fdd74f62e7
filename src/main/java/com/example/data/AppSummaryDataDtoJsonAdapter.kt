/*
 * Converts between JSON objects and AppSummaryDataDto. Reading walks the object once and hands
 * each known key to its nested adapter. It also records in a bit mask which keys appeared, and
 * that mask decides between the plain constructor and a cached reflective one that fills in
 * defaults. Writing emits all six keys in a fixed order through the same nested adapters.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppSummaryDataDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppSummaryDataDto>() {
  /**
   * Key order here fixes the indices that selectName returns: monthStats is 0 through profile at
   * 5, matching the when branches and mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("monthStats",
      "sessionsPerDay", "weekly", "health", "screentime", "profile")

  /**
   * Nested adapters are looked up from moshi once, when this adapter is built, and reused on every
   * read and write.
   */
  private val nullableMonthStatsDtoAdapter: JsonAdapter<MonthStatsDto?> =
      moshi.adapter(MonthStatsDto::class.java, emptySet(), "monthStats")

  private val nullableListOfSessionDayDtoAdapter: JsonAdapter<List<SessionDayDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SessionDayDto::class.java),
      emptySet(), "sessionsPerDay")

  private val nullableListOfWeeklyDtoAdapter: JsonAdapter<List<WeeklyDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WeeklyDto::class.java),
      emptySet(), "weekly")

  private val nullableAppHealthDtoAdapter: JsonAdapter<AppHealthDto?> =
      moshi.adapter(AppHealthDto::class.java, emptySet(), "health")

  private val nullableAppScreenTimeDtoAdapter: JsonAdapter<AppScreenTimeDto?> =
      moshi.adapter(AppScreenTimeDto::class.java, emptySet(), "screentime")

  private val nullableAppProfileDtoAdapter: JsonAdapter<AppProfileDto?> =
      moshi.adapter(AppProfileDto::class.java, emptySet(), "profile")

  @Volatile
  private var constructorRef: Constructor<AppSummaryDataDto>? = null

  /**
   * 39 is the exact length of GeneratedJsonAdapter(AppSummaryDataDto): 21 + 17 + 1.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("AppSummaryDataDto").append(')') }

  override fun fromJson(reader: JsonReader): AppSummaryDataDto {
    var monthStats: MonthStatsDto? = null
    var sessionsPerDay: List<SessionDayDto>? = null
    var weekly: List<WeeklyDto>? = null
    var health: AppHealthDto? = null
    var screentime: AppScreenTimeDto? = null
    var profile: AppProfileDto? = null
    // Each cleared bit marks a property that was present in the JSON
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for keys not in options; those keys and their values are skipped, so
      // unknown fields never fail the read.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          monthStats = nullableMonthStatsDtoAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // present.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          sessionsPerDay = nullableListOfSessionDayDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          weekly = nullableListOfWeeklyDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          health = nullableAppHealthDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          screentime = nullableAppScreenTimeDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          profile = nullableAppProfileDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // With all six low bits cleared the mask is 0xffffffc0, meaning every key appeared and the
    // plain constructor suffices.
    if (mask0 == 0xffffffc0.toInt()) {
      return AppSummaryDataDto(
        monthStats = monthStats,
        sessionsPerDay = sessionsPerDay,
        weekly = weekly,
        health = health,
        screentime = screentime,
        profile = profile,
      )
    }
    // Some properties were absent: use the synthetic constructor so their defaults apply
    val localConstructor = this.constructorRef ?:
        AppSummaryDataDto::class.java.getDeclaredConstructor(MonthStatsDto::class.java,
        List::class.java, List::class.java, AppHealthDto::class.java, AppScreenTimeDto::class.java,
        AppProfileDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // Example: if only monthStats and profile are present, bits 0 and 5 are cleared, giving
    // 0xffffffde. The set bits 1 to 4 make the synthetic constructor apply the defaults for the
    // other four, and the trailing null fills the marker parameter.
    return localConstructor.newInstance(
      monthStats,
      sessionsPerDay,
      weekly,
      health,
      screentime,
      profile,
      mask0,
      null
    )
  }

  /**
   * Every property is written under its key in the same order as options, null values included; a
   * null value_ itself is rejected unless the adapter is wrapped with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: AppSummaryDataDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("monthStats")
    nullableMonthStatsDtoAdapter.toJson(writer, value_.monthStats)
    writer.name("sessionsPerDay")
    nullableListOfSessionDayDtoAdapter.toJson(writer, value_.sessionsPerDay)
    writer.name("weekly")
    nullableListOfWeeklyDtoAdapter.toJson(writer, value_.weekly)
    writer.name("health")
    nullableAppHealthDtoAdapter.toJson(writer, value_.health)
    writer.name("screentime")
    nullableAppScreenTimeDtoAdapter.toJson(writer, value_.screentime)
    writer.name("profile")
    nullableAppProfileDtoAdapter.toJson(writer, value_.profile)
    writer.endObject()
  }
}
