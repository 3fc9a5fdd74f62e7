/*
 * Converts AppHealthDto to and from JSON objects with Moshi. fromJson matches each key against a
 * fixed option table and reads its value with a delegate adapter for its type. Each recognized key
 * clears one bit of a mask, and the mask then chooses between the plain constructor and a
 * reflective defaults constructor that is looked up once and cached. toJson writes all fifteen
 * keys in option-table order, including both sleep key spellings.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppHealthDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppHealthDto>() {
  /**
   * Index order here is the contract with the when branches in fromJson: selectName returns the
   * position of a matched key, or -1 for any other key, so adding or reordering a name means
   * renumbering the branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date", "sleepMinutes",
      "sleep_minutes", "steps", "activeMinutes", "heartMin", "heartMax", "heartAvg", "calories",
      "weightKg", "today", "todaySleepMinutes", "todaySteps", "averageSleepMinutes", "rows")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "date")

  /**
   * Shared by all eleven Int? properties, not only the one named in this lookup.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "sleepMinutes")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "weightKg")

  private val nullableAppHealthTodayDtoAdapter: JsonAdapter<AppHealthTodayDto?> =
      moshi.adapter(AppHealthTodayDto::class.java, emptySet(), "today")

  /**
   * Builds the List<AppHealthRowDto> type at runtime so Moshi can resolve an adapter for the
   * list's element type.
   */
  private val nullableListOfAppHealthRowDtoAdapter: JsonAdapter<List<AppHealthRowDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AppHealthRowDto::class.java),
      emptySet(), "rows")

  @Volatile
  private var constructorRef: Constructor<AppHealthDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AppHealthDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): AppHealthDto {
    // Starts with all bits set; bit n is cleared when the key at options index n is read, so a set
    // bit among the low fifteen marks a property absent from the JSON. A key present with a JSON
    // null still clears its bit, so the property gets null rather than its default.
    var mask0 = -1
    var date: String? = null
    var sleepMinutes: Int? = null
    var sleepMinutesSnake: Int? = null
    var steps: Int? = null
    var activeMinutes: Int? = null
    var heartMin: Int? = null
    var heartMax: Int? = null
    var heartAvg: Int? = null
    var calories: Int? = null
    var weightKg: Double? = null
    var today: AppHealthTodayDto? = null
    var todaySleepMinutes: Int? = null
    var todaySteps: Int? = null
    var averageSleepMinutes: Int? = null
    var rows: List<AppHealthRowDto>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the later value overwrites the earlier one and its bit is already clear.
      when (reader.selectName(options)) {
        0 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }

        1 -> {
          sleepMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }

        2 -> {
          sleepMinutesSnake = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }

        3 -> {
          steps = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }

        4 -> {
          activeMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }

        5 -> {
          heartMin = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }

        6 -> {
          heartMax = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }

        7 -> {
          heartAvg = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }

        8 -> {
          calories = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }

        9 -> {
          weightKg = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }

        10 -> {
          today = nullableAppHealthTodayDtoAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }

        11 -> {
          todaySleepMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }

        12 -> {
          todaySteps = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }

        13 -> {
          averageSleepMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8192.inv())
        }

        14 -> {
          rows = nullableListOfAppHealthRowDtoAdapter.fromJson(reader)
          mask0 = mask0 and (16384.inv())
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -32768 is -1 with bits 0 to 14 cleared, which happens only when all fifteen keys appeared,
    // so no defaults are needed. Example: an object with only date and steps leaves mask0 = -1 and
    // not 1 and not 8 = -10, which takes the else branch.
    if (mask0 == -32768) {
      return AppHealthDto(
        date = date,
        sleepMinutes = sleepMinutes,
        sleepMinutesSnake = sleepMinutesSnake,
        steps = steps,
        activeMinutes = activeMinutes,
        heartMin = heartMin,
        heartMax = heartMax,
        heartAvg = heartAvg,
        calories = calories,
        weightKg = weightKg,
        today = today,
        todaySleepMinutes = todaySleepMinutes,
        todaySteps = todaySteps,
        averageSleepMinutes = averageSleepMinutes,
        rows = rows
      )
    } else {
      // This matches Kotlin's synthetic defaults constructor: the fifteen properties, then an int
      // mask whose set bits make the matching parameters take their declared defaults, then the
      // marker argument.
      val localConstructor: Constructor<AppHealthDto> = this.constructorRef ?:
          AppHealthDto::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Double::class.javaObjectType, AppHealthTodayDto::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // In the -10 example, the bits for date and steps are clear, so their read values are used
      // and every other property gets its default.
      return localConstructor.newInstance(
        date,
        sleepMinutes,
        sleepMinutesSnake,
        steps,
        activeMinutes,
        heartMin,
        heartMax,
        heartAvg,
        calories,
        weightKg,
        today,
        todaySleepMinutes,
        todaySteps,
        averageSleepMinutes,
        rows,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: AppHealthDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written whether its value is null or not, and whether null entries reach the
    // output depends on the writer's serializeNulls setting. Both sleep spellings are emitted so
    // each property round-trips.
    writer.name("date")
    nullableStringAdapter.toJson(writer, `value`.date)
    writer.name("sleepMinutes")
    nullableIntAdapter.toJson(writer, `value`.sleepMinutes)
    writer.name("sleep_minutes")
    nullableIntAdapter.toJson(writer, `value`.sleepMinutesSnake)
    writer.name("steps")
    nullableIntAdapter.toJson(writer, `value`.steps)
    writer.name("activeMinutes")
    nullableIntAdapter.toJson(writer, `value`.activeMinutes)
    writer.name("heartMin")
    nullableIntAdapter.toJson(writer, `value`.heartMin)
    writer.name("heartMax")
    nullableIntAdapter.toJson(writer, `value`.heartMax)
    writer.name("heartAvg")
    nullableIntAdapter.toJson(writer, `value`.heartAvg)
    writer.name("calories")
    nullableIntAdapter.toJson(writer, `value`.calories)
    writer.name("weightKg")
    nullableDoubleAdapter.toJson(writer, `value`.weightKg)
    writer.name("today")
    nullableAppHealthTodayDtoAdapter.toJson(writer, `value`.today)
    writer.name("todaySleepMinutes")
    nullableIntAdapter.toJson(writer, `value`.todaySleepMinutes)
    writer.name("todaySteps")
    nullableIntAdapter.toJson(writer, `value`.todaySteps)
    writer.name("averageSleepMinutes")
    nullableIntAdapter.toJson(writer, `value`.averageSleepMinutes)
    writer.name("rows")
    nullableListOfAppHealthRowDtoAdapter.toJson(writer, `value`.rows)
    writer.endObject()
  }
}
