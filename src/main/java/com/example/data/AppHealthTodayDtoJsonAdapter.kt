/*
 * Converts AppHealthTodayDto to and from a JSON object with the keys date, sleepMinutes,
 * sleep_minutes and steps. fromJson copies known keys into locals, skips all others and clears one
 * mask bit per key seen. If all four keys were seen it calls the constructor directly; otherwise
 * it passes the mask to the Kotlin defaults constructor, which is found by reflection and then
 * cached.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppHealthTodayDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AppHealthTodayDto>() {
  /**
   * selectName returns a name's index in this list, so the order must match the when branches and
   * their bits; sleepMinutes and sleep_minutes fill different properties.
   */
  private val options = JsonReader.Options.of("date", "sleepMinutes", "sleep_minutes", "steps")
  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "date")
  private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "sleepMinutes")

  /**
   * Read and written without a lock, so two racing threads may each do the reflective lookup; that
   * only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<AppHealthTodayDto>? = null

  /**
   * A capacity of 39 is the exact length: 21 prefix characters, 17 for the class name and 1 for
   * the parenthesis.
   */
  override fun toString(): String = buildString(39) {
    append("GeneratedJsonAdapter(").append("AppHealthTodayDto").append(')')
  }

  override fun fromJson(reader: JsonReader): AppHealthTodayDto? {
    var date: String? = null
    var sleepMinutes: Int? = null
    var sleepMinutesSnake: Int? = null
    var steps: Int? = null
    // Each bit cleared marks a property that was present in the JSON.
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value and leaves the mask as it was, and an explicit
      // JSON null still counts as present.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }
        1 -> {
          sleepMinutes = nullableIntAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        2 -> {
          sleepMinutesSnake = nullableIntAdapter.fromJson(reader)
          mask = mask and 4.inv()
        }
        3 -> {
          steps = nullableIntAdapter.fromJson(reader)
          mask = mask and 8.inv()
        }
      }
    }
    reader.endObject()

    // -16 is -1 with the low four bits cleared. For example, a body with only date and steps gives
    // -1 and not 1 and not 8 = -10, so it takes the reflective path.
    if (mask == -16) {
      return AppHealthTodayDto(
        date = date,
        sleepMinutes = sleepMinutes,
        sleepMinutesSnake = sleepMinutesSnake,
        steps = steps,
      )
    }

    // Missing properties: use the synthetic defaults constructor.
    var ctor = constructorRef
    if (ctor == null) {
      ctor = AppHealthTodayDto::class.java.getDeclaredConstructor(
        String::class.java,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { constructorRef = it }
    }
    // Each set bit makes its parameter take the declared default, and the trailing null fills the
    // marker parameter.
    return ctor.newInstance(
      date,
      sleepMinutes,
      sleepMinutesSnake,
      steps,
      mask,
      null,
    )
  }

  override fun toJson(writer: JsonWriter, value_: AppHealthTodayDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)

    writer.name("sleepMinutes")
    nullableIntAdapter.toJson(writer, value_.sleepMinutes)

    writer.name("sleep_minutes")
    nullableIntAdapter.toJson(writer, value_.sleepMinutesSnake)

    writer.name("steps")
    nullableIntAdapter.toJson(writer, value_.steps)

    writer.endObject()
  }
}
