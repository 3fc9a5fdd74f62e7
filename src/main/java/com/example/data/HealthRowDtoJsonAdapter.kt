/*
 * Converts HealthRowDto to and from JSON. fromJson matches each key against the options table and
 * reads the value with one of three shared nullable sub-adapters. It then clears that field's bit
 * in mask0, and unknown keys are skipped. After the object closes, the mask chooses between the
 * plain constructor and a reflective defaults constructor cached in constructorRef. toJson writes
 * the nine snake_case names in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HealthRowDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HealthRowDto>() {
  /**
   * The position in this list is the index selectName returns; branches 0 through 8 below depend
   * on this exact order and on these spellings.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("date", "steps", "sleep_minutes", "active_minutes",
      "heart_min", "heart_max", "heart_avg", "calories", "weight_kg")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "date")

  /**
   * One Int adapter serves steps and the six other Int fields alike.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "steps")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "weightKg")

  @Volatile
  private var constructorRef: Constructor<HealthRowDto>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("HealthRowDto").append(')') }

  override fun fromJson(reader: JsonReader): HealthRowDto {
    var date: String? = null
    var steps: Int? = null
    var sleepMinutes: Int? = null
    var activeMinutes: Int? = null
    var heartMin: Int? = null
    var heartMax: Int? = null
    var heartAvg: Int? = null
    var calories: Int? = null
    var weightKg: Double? = null
    // Bit n stands for the nth constructor parameter, from 0 for date to 8 for weightKg; a bit
    // that stays set means that key never appeared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          date = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still clears the bit and passes null, which is the same value
          // the default would give.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          steps = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          sleepMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          activeMinutes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          heartMin = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          heartMax = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          heartAvg = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          calories = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          weightKg = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including nested objects or arrays, so reading
          // stays aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe00 is -1 with the low nine bits cleared, meaning every key was present. For example,
    // {"date":"x","steps":5} gives a mask of 0xfffffffc, so bits 2 to 8 stay set and the
    // reflective path fills the other seven fields from their defaults.
    if (mask0 == 0xfffffe00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return HealthRowDto(
        date = date,
        steps = steps,
        sleepMinutes = sleepMinutes,
        activeMinutes = activeMinutes,
        heartMin = heartMin,
        heartMax = heartMax,
        heartAvg = heartAvg,
        calories = calories,
        weightKg = weightKg
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") return (this.constructorRef ?:
          HealthRowDto::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
          .newInstance(
          date,
          steps,
          sleepMinutes,
          activeMinutes,
          heartMin,
          heartMax,
          heartAvg,
          calories,
          weightKg,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: HealthRowDto?) {
    // Callers must wrap this adapter with nullSafe() to write a null row.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("date")
    nullableStringAdapter.toJson(writer, value_.date)
    writer.name("steps")
    nullableIntAdapter.toJson(writer, value_.steps)
    writer.name("sleep_minutes")
    nullableIntAdapter.toJson(writer, value_.sleepMinutes)
    writer.name("active_minutes")
    nullableIntAdapter.toJson(writer, value_.activeMinutes)
    writer.name("heart_min")
    nullableIntAdapter.toJson(writer, value_.heartMin)
    writer.name("heart_max")
    nullableIntAdapter.toJson(writer, value_.heartMax)
    writer.name("heart_avg")
    nullableIntAdapter.toJson(writer, value_.heartAvg)
    writer.name("calories")
    nullableIntAdapter.toJson(writer, value_.calories)
    writer.name("weight_kg")
    // weight_kg goes through the Double adapter, so a value such as 72.5 keeps its fraction.
    nullableDoubleAdapter.toJson(writer, value_.weightKg)
    writer.endObject()
  }
}
