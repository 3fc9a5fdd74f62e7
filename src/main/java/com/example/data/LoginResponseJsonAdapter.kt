/*
 * Converts a LoginResponse to and from a JSON object whose keys token, studentId and name are all
 * required strings. fromJson collects them in any order and skips unknown keys. Once the object
 * closes it passes them to the constructor, and toJson writes all three back in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/** Moshi adapter for [LoginResponse]. */
class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("token", "studentId", "name")
    /**
     * One String adapter serves all three fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): LoginResponse {
        var token: String? = null
        var studentId: String? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Each index follows the order in options; -1 marks an unknown key, and both its name
            // and its value are skipped.
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    // A JSON null is rejected at once, so a null local after the loop can only
                    // mean the key never appeared.
                    if (token == null) throw Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    studentId = stringAdapter.fromJson(reader)
                    if (studentId == null) throw Util.unexpectedNull("studentId", "studentId", reader)
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) throw Util.unexpectedNull("name", "name", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing key throws here, checked in the order token, studentId, name.
        return LoginResponse(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            studentId = studentId ?: throw Util.missingProperty("studentId", "studentId", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("studentId")
        stringAdapter.toJson(writer, value_.studentId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginResponse)"
}
