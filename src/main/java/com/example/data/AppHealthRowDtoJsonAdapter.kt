/*
 * Converts AppHealthRowDto to and from JSON with Moshi, using the same scheme as
 * AppHealthDtoJsonAdapter. Keys matched by index clear bits in a mask. A full mask uses the plain
 * constructor, and a partial one uses a cached reflective defaults constructor that fills in the
 * absent properties.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppHealthRowDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppHealthRowDto>() {
  /**
   * Indexes 0 to 3 line up with the fromJson branches and with mask bits 1, 2, 4 and 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date", "steps", "sleepMinutes",
      "sleep_minutes")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "date")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "steps")

  @Volatile
  private var constructorRef: Constructor<AppHealthRowDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AppHealthRowDto").append(')')
    }

  public override fun fromJson(reader: JsonReader): AppHealthRowDto {
    // Bit n clears when options key n is read, and a JSON null still counts as present.
    var mask0 = -1
    var date: String? = null
    var steps: Int? = null
    var sleepMinutes: Int? = null
    var sleepMinutesSnake: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }

        1 -> {
          steps = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }

        2 -> {
          sleepMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }

        3 -> {
          sleepMinutesSnake = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16 is -1 with the low four bits cleared, reached only when all four keys appeared. Example:
    // a row with only sleep_minutes gives -1 and not 8 = -9, so the reflective path gives date,
    // steps and sleepMinutes their defaults.
    if (mask0 == -16) {
      return AppHealthRowDto(
        date = date,
        steps = steps,
        sleepMinutes = sleepMinutes,
        sleepMinutesSnake = sleepMinutesSnake
      )
    } else {
      // Looked up once, on the first incomplete row, and then reused; the trailing int and marker
      // parameters belong to Kotlin's synthetic defaults constructor.
      val localConstructor: Constructor<AppHealthRowDto> = this.constructorRef ?:
          AppHealthRowDto::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
        date,
        steps,
        sleepMinutes,
        sleepMinutesSnake,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value`: AppHealthRowDto?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Writes both sleep spellings, and null entries follow the writer's serializeNulls setting.
    writer.name("date")
    nullableStringAdapter.toJson(writer, `value`.date)
    writer.name("steps")
    nullableIntAdapter.toJson(writer, `value`.steps)
    writer.name("sleepMinutes")
    nullableIntAdapter.toJson(writer, `value`.sleepMinutes)
    writer.name("sleep_minutes")
    nullableIntAdapter.toJson(writer, `value`.sleepMinutesSnake)
    writer.endObject()
  }
}
