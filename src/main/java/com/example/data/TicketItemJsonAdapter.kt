/*
 * Converts TicketItem to and from JSON with delegate adapters obtained once from Moshi at
 * construction. fromJson reads each of the seven known keys through its delegate, fails on nulls
 * for the four non-null fields, and clears one mask bit per key seen. It then calls the normal
 * constructor when every key appeared, or a cached reflective constructor that gives absent keys
 * their defaults. toJson writes all seven keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class TicketItemJsonAdapter(moshi: Moshi) : JsonAdapter<TicketItem>() {
  /**
   * Position in this list is the index selectName returns, matching branches 0 to 6 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "subject", "body",
      "status", "createdAt", "created", "replies")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "subject")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "createdAt")

  /**
   * Built from a parameterized List<TicketReply> type, so list elements go through the TicketReply
   * adapter.
   */
  private val nullableListOfTicketReplyAdapter: JsonAdapter<List<TicketReply>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TicketReply::class.java),
      emptySet(), "replies")

  /**
   * Filled on first use of the defaults path; a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TicketItem>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("TicketItem").append(')') }

  override fun fromJson(reader: JsonReader): TicketItem {
    // These starting values are placeholders: for a key that never appears, its mask bit stays set
    // and the constructor uses the default instead.
    var id: Int? = 0
    var subject: String? = null
    var body: String? = null
    var status: String? = null
    var createdAt: String? = null
    var created: String? = null
    var replies: List<TicketReply>? = null
    // Bits left set mark properties missing from the JSON; those take their defaults.
    var mask = 0xffffffff.toInt()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // A null from the delegate for subject, body or status fails via unexpectedNull, while a
          // missing key falls back to the empty-string default.
          subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject",
              "subject", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          created = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          replies = nullableListOfTicketReplyAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means the low seven bits are clear, so every key appeared and the !! casts below
    // hold. Example: JSON with only id and subject clears bits 0 and 1, leaving 0xfffffffc, so
    // body and status become empty strings and the rest become null.
    return if (mask == 0xffffff80.toInt()) {
      TicketItem(
        id = id!!,
        subject = subject!!,
        body = body!!,
        status = status!!,
        createdAt = createdAt,
        created = created,
        replies = replies
      )
    } else {
      // The parameter list mirrors the seven properties plus the Int mask and the marker Kotlin
      // adds for default arguments; changing TicketItem's properties requires changing this list.
      val localConstructor: Constructor<TicketItem> = this.constructorRef ?:
          TicketItem::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // mask is passed so that set bits select defaults; null fills the marker slot.
      localConstructor.newInstance(
          id,
          subject,
          body,
          status,
          createdAt,
          created,
          replies,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TicketItem?) {
    // Null input throws; wrap the adapter with nullSafe() to write nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("subject")
    stringAdapter.toJson(writer, value_.subject)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("created")
    nullableStringAdapter.toJson(writer, value_.created)
    writer.name("replies")
    nullableListOfTicketReplyAdapter.toJson(writer, value_.replies)
    writer.endObject()
  }
}
