/*
 * Reads and writes AiAnalyzeRequest as a JSON object with the keys action, token and days.
 * fromJson reads each value into a local variable and uses mask0 to record which defaulted
 * parameters were present. If all of them were present, it calls the plain constructor. Otherwise
 * it uses the defaults constructor, which it finds by reflection and caches in constructorRef.
 * toJson writes all three keys.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiAnalyzeRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AiAnalyzeRequest>() {
  /**
   * Option indexes 0, 1 and 2 match the when branches in fromJson, so this order must stay in step
   * with them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action", "token", "days")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "days")

  /**
   * Holds the reflective constructor once it has been looked up. If two calls run the lookup at
   * the same time, each assigns the same constructor, so the only cost is repeated work.
   */
  @Volatile
  private var constructorRef: Constructor<AiAnalyzeRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AiAnalyzeRequest)"

  override fun fromJson(reader: JsonReader): AiAnalyzeRequest {
    var action: String? = null
    var token: String? = null
    // days starts at 0 so the primitive int slot of the reflective call never receives null. When
    // days is absent, its mask bit makes the constructor use its own default instead of this 0.
    var days: Int? = 0
    // Bit 0 tracks action and bit 2 tracks days, and a cleared bit means that key was read. token
    // has no bit because it has no default.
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
          action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
              reader)
        }
        2 -> {
          days = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("days", "days", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // For example, if only token and days are given, bit 0 stays set and mask0 is 0xfffffffb, so
    // the reflective path lets action take its default.
    if (mask0 == 0xfffffffa.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AiAnalyzeRequest(
        action = action as String,
        token = token ?: throw Util.missingProperty("token", "token", reader),
        days = days as Int
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (缺省构造函数)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          AiAnalyzeRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          action,
          token ?: throw Util.missingProperty("token", "token", reader),
          days,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AiAnalyzeRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("days")
    intAdapter.toJson(writer, value_.days)
    writer.endObject()
  }
}
