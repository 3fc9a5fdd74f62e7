/*
 * Reads and writes ProfileSyncResponse JSON with Moshi, where ok, data and error are all nullable
 * and optional. fromJson clears one mask bit per key it meets and calls the plain constructor only
 * when all three keys appeared. Otherwise it calls the reflective defaults constructor, cached in
 * constructorRef, with the mask. toJson writes the three keys in order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileSyncResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileSyncResponse>() {
  @Volatile
  private var constructorRef: Constructor<ProfileSyncResponse>? = null

  /**
   * Key order must match the numbered when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
      emptySet(), "ok")

  /**
   * The nested data object is decoded by whichever ProfileSyncDto adapter moshi supplies.
   */
  private val nullableProfileSyncDtoAdapter: JsonAdapter<ProfileSyncDto?> = moshi.adapter<ProfileSyncDto?>(ProfileSyncDto::class.java,
      emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "error")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ProfileSyncResponse").append(')') }

  override fun fromJson(reader: JsonReader): ProfileSyncResponse {
    var ok: Boolean? = null
    var data: ProfileSyncDto? = null
    var error: String? = null
    // Each cleared bit marks a parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName leaves an unmatched name unread, so the name is skipped along with its
          // value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          data = nullableProfileSyncDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 were all cleared. Example: {"ok":true} leaves 0xfffffffe, so
    // the else branch passes the mask, and data and error get their defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return ProfileSyncResponse(
        ok = ok,
        data = data,
        error = error,
      )
    } else {
      val localConstructor: Constructor<ProfileSyncResponse> = this.constructorRef ?:
          ProfileSyncResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          ProfileSyncDto::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The final null fills the marker parameter of the defaults constructor.
      return localConstructor.newInstance(
          ok,
          data,
          error,
          mask0,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, `value`: ProfileSyncResponse?) {
    // Null input throws; wrap the adapter with nullSafe() to write JSON null.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, `value`.ok)
    writer.name("data")
    nullableProfileSyncDtoAdapter.toJson(writer, `value`.data)
    writer.name("error")
    nullableStringAdapter.toJson(writer, `value`.error)
    writer.endObject()
  }
}
