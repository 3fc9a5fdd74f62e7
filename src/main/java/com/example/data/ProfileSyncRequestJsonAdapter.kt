/*
 * Converts ProfileSyncRequest to and from JSON with Moshi, using sub-adapters fetched once at
 * construction. fromJson gathers values into locals and records in a bit mask which optional keys
 * appeared. It then builds the object through the plain constructor or through a cached reflective
 * defaults constructor. token is required and non-null; the other seven keys are nullable and
 * optional.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProfileSyncRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProfileSyncRequest>() {
  @Volatile
  private var constructorRef: Constructor<ProfileSyncRequest>? = null

  /**
   * selectName returns a key's position in this list, and the numbered when branches in fromJson
   * depend on it, so reorder both together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "token",
      "name",
      "phone",
      "grade",
      "school",
      "goal",
      "subjects",
      "targets",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "token")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "name")

  private val nullableListOfProfileSubjectDtoAdapter:
      JsonAdapter<List<ProfileSubjectDto>?> =
      moshi.adapter<List<ProfileSubjectDto>?>(Types.newParameterizedType(List::class.java,
      ProfileSubjectDto::class.java), emptySet(), "subjects")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(
      Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "targets")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ProfileSyncRequest").append(')') }

  override fun fromJson(reader: JsonReader): ProfileSyncRequest {
    var token: String? = null
    var name: String? = null
    var phone: String? = null
    var grade: String? = null
    var school: String? = null
    var goal: String? = null
    var subjects: List<ProfileSubjectDto>? = null
    var targets: List<String>? = null
    // Each cleared bit marks an optional parameter that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // On -1, selectName leaves the unknown name unread, so both the name and its value are
          // skipped.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null token fails here at once; an absent token fails only after endObject.
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        1 -> {
          // A JSON null still clears the bit, so an explicit null wins over the default; a
          // repeated key overwrites the earlier value.
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          grade = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          school = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          goal = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          subjects = nullableListOfProfileSubjectDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          targets = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff01 means all seven optional bits were cleared. Example: {"token":"t","name":null}
    // leaves 0xfffffffd, so the else branch runs and the bits still set give phone through targets
    // their defaults.
    if (mask0 == 0xffffff01.toInt()) {
      return ProfileSyncRequest(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        name = name,
        phone = phone,
        grade = grade,
        school = school,
        goal = goal,
        subjects = subjects,
        targets = targets,
      )
    } else {
      // This constructor takes the eight values plus the Int mask and a marker slot, which is
      // passed as null below.
      val localConstructor: Constructor<ProfileSyncRequest> = this.constructorRef ?:
          ProfileSyncRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          token ?: throw Util.missingProperty("token", "token", reader),
          name,
          phone,
          grade,
          school,
          goal,
          subjects,
          targets,
          mask0,
          null
          )
    }
  }

  /**
   * Null input throws rather than writing JSON null; wrap the adapter with nullSafe() for nullable
   * values.
   */
  override fun toJson(writer: JsonWriter, `value`: ProfileSyncRequest?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, null or not; whether null pairs appear depends on the writer's
    // serializeNulls setting.
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, `value`.token)
    writer.name("name")
    nullableStringAdapter.toJson(writer, `value`.name)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, `value`.phone)
    writer.name("grade")
    nullableStringAdapter.toJson(writer, `value`.grade)
    writer.name("school")
    nullableStringAdapter.toJson(writer, `value`.school)
    writer.name("goal")
    nullableStringAdapter.toJson(writer, `value`.goal)
    writer.name("subjects")
    nullableListOfProfileSubjectDtoAdapter.toJson(writer, `value`.subjects)
    writer.name("targets")
    nullableListOfStringAdapter.toJson(writer, `value`.targets)
    writer.endObject()
  }
}
