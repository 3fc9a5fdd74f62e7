/*
 * Reads and writes AiAnalyzeResponse as a JSON object with the keys reply, analysis, ms and data,
 * all of them nullable. fromJson keeps each value in a local and clears one mask0 bit for each key
 * it sees, using bits 0 to 3 in parameter order. If all four keys appear, it calls the constructor
 * directly. Otherwise the cached reflective defaults constructor fills in the missing ones.
 * Unknown keys are skipped, so extra fields do not make parsing fail.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiAnalyzeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AiAnalyzeResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reply", "analysis", "ms", "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reply")

  /**
   * Uses the boxed Integer type so that a JSON null for ms reads as null instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "ms")

  private val nullableAiPayloadDtoAdapter: JsonAdapter<AiPayloadDto?> =
      moshi.adapter(AiPayloadDto::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<AiAnalyzeResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AiAnalyzeResponse)"

  override fun fromJson(reader: JsonReader): AiAnalyzeResponse {
    var reply: String? = null
    var analysis: String? = null
    var ms: Int? = null
    var data: AiPayloadDto? = null
    // An explicit JSON null still clears its bit and passes null, while an absent key leaves its
    // bit set. Both cases end as null here because every default is null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          reply = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          analysis = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          ms = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          data = nullableAiPayloadDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 are all cleared. For example, if only reply is present, mask0
    // is 0xfffffffe and the else branch runs.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AiAnalyzeResponse(
        reply = reply,
        analysis = analysis,
        ms = ms,
        data = data
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (缺省构造函数)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AiAnalyzeResponse::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaObjectType, AiPayloadDto::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 is passed as the int bitmask argument, and null fills the marker slot. The argument
      // order must match the parameter types in the lookup above.
      return localConstructor.newInstance(
          reply,
          analysis,
          ms,
          data,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AiAnalyzeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reply")
    nullableStringAdapter.toJson(writer, value_.reply)
    writer.name("analysis")
    nullableStringAdapter.toJson(writer, value_.analysis)
    writer.name("ms")
    nullableIntAdapter.toJson(writer, value_.ms)
    writer.name("data")
    nullableAiPayloadDtoAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
