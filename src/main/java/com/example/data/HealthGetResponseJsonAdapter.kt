/*
 * Converts HealthGetResponse to and from JSON, passing each field to a sub-adapter taken from the
 * Moshi instance. fromJson reads keys in any order and records in a bit mask which defaulted
 * fields appeared. It then calls either the direct constructor or a cached reflective defaults
 * constructor. toJson writes all three names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HealthGetResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<HealthGetResponse>() {
  /**
   * The position in this list is the index selectName returns, so it must match branches 0, 1 and
   * 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val nullableHealthGetDataAdapter: JsonAdapter<HealthGetData?> =
      moshi.adapter(HealthGetData::class.java, emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * Looked up on the first reflective build and then reused; racing threads each find an
   * equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<HealthGetResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("HealthGetResponse").append(')') }

  override fun fromJson(reader: JsonReader): HealthGetResponse {
    var ok: Boolean? = null
    var data: HealthGetData? = null
    var error: String? = null
    // All bits start set; clearing bit 1 marks data as read and bit 2 marks error, while ok has no
    // default and so no bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for ok throws here, while a missing ok key throws missingProperty after the
        // object ends.
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> {
          data = nullableHealthGetDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is -1 with bits 1 and 2 cleared, so both defaulted keys were read. For example,
    // {"ok":true,"data":{}} leaves the mask at 0xfffffffb and takes the reflective path, where the
    // still-set bit 2 gives error its default.
    if (mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return HealthGetResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        data = data,
        error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") return (this.constructorRef ?:
          HealthGetResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          HealthGetData::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
          .newInstance(
          ok ?: throw Util.missingProperty("ok", "ok", reader),
          data,
          error,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: HealthGetResponse?) {
    // Null values can only be written through a nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("data")
    nullableHealthGetDataAdapter.toJson(writer, value_.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
