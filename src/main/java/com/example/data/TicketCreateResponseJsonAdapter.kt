/*
 * Converts TicketCreateResponse to and from JSON using delegate adapters fetched once from Moshi
 * at construction. fromJson reads each known key through its delegate and clears one mask bit per
 * key seen. It then builds the object directly when all five keys were seen, or through a cached
 * reflective constructor so that absent keys take their defaults. toJson writes the five keys in a
 * fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class TicketCreateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TicketCreateResponse>() {
  /**
   * Position in this list is the index selectName returns, so reordering it means changing the 0
   * to 4 branches in fromJson too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "ticket_id", "id",
      "message", "data")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

  /**
   * Shared by both ticket_id and id.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "ticket_id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  private val nullableTicketItemAdapter: JsonAdapter<TicketItem?> =
      moshi.adapter(TicketItem::class.java, emptySet(), "data")

  /**
   * Cached reflective constructor; if two threads race, both look it up and either result is
   * stored.
   */
  @Volatile
  private var constructorRef: Constructor<TicketCreateResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("TicketCreateResponse").append(')') }

  override fun fromJson(reader: JsonReader): TicketCreateResponse {
    var ok: Boolean? = null
    var ticket_id: Int? = null
    var id: Int? = null
    var message: String? = null
    var data: TicketItem? = null
    // Bits left set mark properties missing from the JSON; those take their defaults.
    var mask = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys return -1, and their names and values are skipped, so extra fields are
      // ignored.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = nullableBooleanAdapter.fromJson(reader)
          // Clearing bit 0 marks ok as present even when its value is JSON null; a repeated key
          // just overwrites the earlier value.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          ticket_id = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          id = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          data = nullableTicketItemAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has the low five bits clear, which happens only when all five keys appeared.
    // Example: if message is absent, bit 3 stays set, mask is 0xffffffe8, and the else branch
    // runs.
    return if (mask == 0xffffffe0.toInt()) {
      TicketCreateResponse(
        ok = ok,
        ticket_id = ticket_id,
        id = id,
        message = message,
        data = data
      )
    } else {
      // Set bits in mask tell this constructor which parameters get their declared defaults; the
      // trailing null fills the marker slot Kotlin adds for default arguments.
      val localConstructor: Constructor<TicketCreateResponse> = this.constructorRef ?:
          TicketCreateResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          TicketItem::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(
          ok,
          ticket_id,
          id,
          message,
          data,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TicketCreateResponse?) {
    // Null input is rejected; callers wanting null output must wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    nullableBooleanAdapter.toJson(writer, value_.ok)
    writer.name("ticket_id")
    nullableIntAdapter.toJson(writer, value_.ticket_id)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("data")
    nullableTicketItemAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
