/*
 * Converts between JSON objects and AppScreenTimeDto with Moshi. fromJson walks the object's
 * names, decodes each known key through a delegate adapter for its type, and records in a bit mask
 * which keys appeared. That mask then picks between the plain constructor and a reflective call
 * that lets absent properties take their declared defaults. toJson writes every constructor
 * property back under its own key. The delegates come from the Moshi instance passed in and are
 * reused on every call.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppScreenTimeDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppScreenTimeDto>() {
  /**
   * Each name's index here is both its case number in fromJson and its bit (1 shl index) in the
   * mask, so reordering this list would misroute values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date",
      "totalMinutes", "total_minutes", "topApps", "top_apps", "peakHour", "peak_hour", "today",
      "todayMinutes", "yesterdayMinutes", "averageMinutes", "rows")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "date")

  /**
   * One adapter serves all seven Int? properties; the trailing string only names the property in
   * Moshi's error messages.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "totalMinutes")

  private val nullableListOfAppTopAppDtoAdapter: JsonAdapter<List<AppTopAppDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AppTopAppDto::class.java),
      emptySet(), "topApps")

  private val nullableAppScreenTimeDayDtoAdapter: JsonAdapter<AppScreenTimeDayDto?> =
      moshi.adapter(AppScreenTimeDayDto::class.java, emptySet(), "today")

  private val nullableListOfAppScreenTimeDayDtoAdapter:
      JsonAdapter<List<AppScreenTimeDayDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AppScreenTimeDayDto::class.java),
      emptySet(), "rows")

  @Volatile
  private var constructorRef: Constructor<AppScreenTimeDto>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("AppScreenTimeDto").append(')') }

  override fun fromJson(reader: JsonReader): AppScreenTimeDto {
    var date: String? = null
    var totalMinutes: Int? = null
    var totalMinutesSnake: Int? = null
    var topApps: List<AppTopAppDto>? = null
    var topAppsSnake: List<AppTopAppDto>? = null
    var peakHour: Int? = null
    var peakHourSnake: Int? = null
    var today: AppScreenTimeDayDto? = null
    var todayMinutes: Int? = null
    var yesterdayMinutes: Int? = null
    var averageMinutes: Int? = null
    var rows: List<AppScreenTimeDayDto>? = null
    // Starts with all 32 bits set. Each recognised key clears its bit even when its value is JSON
    // null, so a bit still set among the low 12 means that key never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and its bit stays cleared.
      when (reader.selectName(options)) {
        0 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          totalMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          totalMinutesSnake = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          topApps = nullableListOfAppTopAppDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          topAppsSnake = nullableListOfAppTopAppDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          peakHour = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          peakHourSnake = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          today = nullableAppScreenTimeDayDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          todayMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          yesterdayMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          averageMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        11 -> {
          rows = nullableListOfAppScreenTimeDayDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x800.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask matches only when all 12 low bits are cleared, meaning every key was present. For
    // example, an object with just date and rows leaves the mask at 0xFFFFF7FE, so the reflective
    // branch runs.
    return if (mask0 == 0xfffff000.toInt()) {
      @Suppress("UNCHECKED_CAST")
      AppScreenTimeDto(
        date = date,
        totalMinutes = totalMinutes,
        totalMinutesSnake = totalMinutesSnake,
        topApps = topApps,
        topAppsSnake = topAppsSnake,
        peakHour = peakHour,
        peakHourSnake = peakHourSnake,
        today = today,
        todayMinutes = todayMinutes,
        yesterdayMinutes = yesterdayMinutes,
        averageMinutes = averageMinutes,
        rows = rows,
      )
    } else {
      // Kotlin's defaults constructor takes the 12 values, then an int mask whose set bits select
      // defaults, then a marker parameter that is passed as null.
      val localConstructor: Constructor<AppScreenTimeDto> = this.constructorRef ?:
          AppScreenTimeDto::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, List::class.java, List::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, AppScreenTimeDayDto::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          date,
          totalMinutes,
          totalMinutesSnake,
          topApps,
          topAppsSnake,
          peakHour,
          peakHourSnake,
          today,
          todayMinutes,
          yesterdayMinutes,
          averageMinutes,
          rows,
          mask0,
          null
      )
    }
  }

  /**
   * Null is rejected rather than written. Wrapping this adapter with nullSafe() handles null
   * before it reaches here.
   */
  override fun toJson(writer: JsonWriter, value_: AppScreenTimeDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Only constructor properties are written, never merged getters such as total or apps. Null
    // properties still go through the delegates, so whether they appear depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.name("totalMinutes")
    nullableIntAdapter.toJson(writer, value_.totalMinutes)
    // Both spellings are written, so a decoded object written back keeps every variant that held a
    // value.
    writer.name("total_minutes")
    nullableIntAdapter.toJson(writer, value_.totalMinutesSnake)
    writer.name("topApps")
    nullableListOfAppTopAppDtoAdapter.toJson(writer, value_.topApps)
    writer.name("top_apps")
    nullableListOfAppTopAppDtoAdapter.toJson(writer, value_.topAppsSnake)
    writer.name("peakHour")
    nullableIntAdapter.toJson(writer, value_.peakHour)
    writer.name("peak_hour")
    nullableIntAdapter.toJson(writer, value_.peakHourSnake)
    writer.name("today")
    nullableAppScreenTimeDayDtoAdapter.toJson(writer, value_.today)
    writer.name("todayMinutes")
    nullableIntAdapter.toJson(writer, value_.todayMinutes)
    writer.name("yesterdayMinutes")
    nullableIntAdapter.toJson(writer, value_.yesterdayMinutes)
    writer.name("averageMinutes")
    nullableIntAdapter.toJson(writer, value_.averageMinutes)
    writer.name("rows")
    nullableListOfAppScreenTimeDayDtoAdapter.toJson(writer, value_.rows)
    writer.endObject()
  }
}
