/*
 * Reads and writes AiChatRequest as a JSON object with the keys action, token and messages. Only
 * action has a default, so bit 0 of mask0 is the only tracked bit. If action was read, the
 * constructor is called directly; otherwise the reflective defaults constructor, cached in
 * constructorRef, supplies "chat". token and messages are required on both paths and are checked
 * only after the whole object has been read.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiChatRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AiChatRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "token", "messages")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  /**
   * Built from the parameterized type List<AiMessage>, so each element is decoded by the adapter
   * that Moshi resolves for AiMessage.
   */
  private val listOfAiMessageAdapter: JsonAdapter<List<AiMessage>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AiMessage::class.java), emptySet(),
      "messages")

  @Volatile
  private var constructorRef: Constructor<AiChatRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(AiChatRequest)"

  override fun fromJson(reader: JsonReader): AiChatRequest {
    var action: String? = null
    var token: String? = null
    var messages: List<AiMessage>? = null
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
          // An explicit JSON null throws unexpectedNull here, while a missing key is reported
          // later by missingProperty.
          messages = listOfAiMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages",
              "messages", reader)
        }
      }
    }
    reader.endObject()
    // For example, with {"token":"t","messages":[]} bit 0 is never cleared and mask0 stays -1, so
    // the else branch runs and action becomes "chat".
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AiChatRequest(
          action = action as String,
          token = token ?: throw Util.missingProperty("token", "token", reader),
          messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          AiChatRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the defaults constructor that bit 0 is unset. Its lookup types, including
      // the primitive int slot, must match this argument order.
      return localConstructor.newInstance(
          action,
          token ?: throw Util.missingProperty("token", "token", reader),
          messages ?: throw Util.missingProperty("messages", "messages", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Writes the keys in the fixed order action, token, messages, and writes action even when it
   * equals its default.
   */
  override fun toJson(writer: JsonWriter, value_: AiChatRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("messages")
    listOfAiMessageAdapter.toJson(writer, value_.messages)
    writer.endObject()
  }
}
