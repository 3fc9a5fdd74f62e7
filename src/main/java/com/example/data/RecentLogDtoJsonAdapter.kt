/*
 * Reads and writes RecentLogDto JSON with Moshi. Every field is required and non-null with no
 * defaults, so fromJson needs no bit mask or reflective constructor. It reads keys into nullable
 * locals and checks each one after the object closes. toJson writes the four keys in a fixed
 * order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecentLogDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecentLogDto>() {
  /**
   * Positions in this list are the numbers that the when branches in fromJson match on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("subject", "durationMinutes", "topic", "rating")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "subject")

  /**
   * Shared by durationMinutes and rating, as stringAdapter is shared by subject and topic.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java,
      emptySet(), "durationMinutes")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RecentLogDto").append(')') }

  override fun fromJson(reader: JsonReader): RecentLogDto {
    var subject: String? = null
    var durationMinutes: Int? = null
    var topic: String? = null
    var rating: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName does not consume an unknown name on -1, so the name and its value are both
          // skipped.
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null throws unexpectedNull immediately; a repeated key simply overwrites the
        // earlier value.
        0 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject",
            "subject", reader)
        1 -> durationMinutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMinutes",
            "durationMinutes", reader)
        2 -> topic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic", "topic",
            reader)
        3 -> rating = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating", "rating",
            reader)
      }
    }
    reader.endObject()
    // Any key never seen leaves its local null, which throws missingProperty naming that key.
    return RecentLogDto(
      subject = subject ?: throw Util.missingProperty("subject", "subject", reader),
      durationMinutes = durationMinutes ?: throw Util.missingProperty("durationMinutes",
          "durationMinutes", reader),
      topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
      rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
    )
  }

  override fun toJson(writer: JsonWriter, `value`: RecentLogDto?) {
    // Null input throws; wrap the adapter with nullSafe() to allow JSON null.
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("subject")
    stringAdapter.toJson(writer, `value`.subject)
    writer.name("durationMinutes")
    intAdapter.toJson(writer, `value`.durationMinutes)
    writer.name("topic")
    stringAdapter.toJson(writer, `value`.topic)
    writer.name("rating")
    intAdapter.toJson(writer, `value`.rating)
    writer.endObject()
  }
}
