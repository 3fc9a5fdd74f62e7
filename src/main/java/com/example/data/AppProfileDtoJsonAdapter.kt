/*
 * Converts AppProfileDto to and from a JSON object with thirteen keys that match its property
 * names. fromJson reads the keys in any order into locals and skips unknown keys. Each key it sees
 * clears its own bit in mask. If all thirteen were seen it calls the constructor directly;
 * otherwise it gives mask to the Kotlin defaults constructor, which is looked up by reflection on
 * first need and cached in constructorRef. toJson writes the keys in the same order as the options
 * list, using one shared adapter per value type.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppProfileDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AppProfileDto>() {
  /**
   * A name's position is the index that selectName returns, and it picks the bit that is cleared:
   * id is index 0 and bit 1, and monthLabel is index 12 and bit 4096.
   */
  private val options = JsonReader.Options.of(
    "id",
    "name",
    "phone",
    "grade",
    "school",
    "goal",
    "favorites",
    "weakest",
    "joinedDate",
    "streak",
    "minutesToday",
    "today",
    "monthLabel",
  )
  private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "id")
  /**
   * Types keeps the String element type, so favorites and weakest are read as string lists rather
   * than raw lists.
   */
  private val nullableListOfStringAdapter = moshi.adapter<List<String>>(
    Types.newParameterizedType(List::class.java, String::class.java),
    emptySet(),
    "favorites",
  )
  /**
   * Shared by streak and minutesToday; the boxed Integer type lets a JSON null come back as null.
   */
  private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "streak")

  /**
   * Filled on the first read that is missing a key; a race between threads only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AppProfileDto>? = null

  /**
   * 35 = 21 prefix characters + 13 for AppProfileDto + 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("AppProfileDto").append(')')
  }

  override fun fromJson(reader: JsonReader): AppProfileDto? {
    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var grade: String? = null
    var school: String? = null
    var goal: String? = null
    var favorites: List<String>? = null
    var weakest: List<String>? = null
    var joinedDate: String? = null
    var streak: Int? = null
    var minutesToday: Int? = null
    var today: String? = null
    var monthLabel: String? = null
    // Each bit cleared marks a property that was present in the JSON.
    var mask = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // For an unknown key (-1) both the name and its value are skipped, which keeps the reader
      // positioned at the next name.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and 1.inv()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 2.inv()
        }
        2 -> {
          phone = nullableStringAdapter.fromJson(reader)
          mask = mask and 4.inv()
        }
        3 -> {
          grade = nullableStringAdapter.fromJson(reader)
          mask = mask and 8.inv()
        }
        4 -> {
          school = nullableStringAdapter.fromJson(reader)
          mask = mask and 16.inv()
        }
        5 -> {
          goal = nullableStringAdapter.fromJson(reader)
          mask = mask and 32.inv()
        }
        6 -> {
          favorites = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and 64.inv()
        }
        7 -> {
          weakest = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and 128.inv()
        }
        8 -> {
          joinedDate = nullableStringAdapter.fromJson(reader)
          mask = mask and 256.inv()
        }
        9 -> {
          streak = nullableIntAdapter.fromJson(reader)
          mask = mask and 512.inv()
        }
        10 -> {
          minutesToday = nullableIntAdapter.fromJson(reader)
          mask = mask and 1024.inv()
        }
        11 -> {
          today = nullableStringAdapter.fromJson(reader)
          mask = mask and 2048.inv()
        }
        12 -> {
          monthLabel = nullableStringAdapter.fromJson(reader)
          mask = mask and 4096.inv()
        }
      }
    }
    reader.endObject()

    // -8192 is -1 with bits 0 through 12 cleared, which means all thirteen keys were seen. For
    // example, a body with only id and name gives -1 and not 3 = -4, so the other eleven
    // properties fall to their defaults.
    if (mask == -8192) {
      return AppProfileDto(
        id = id,
        name = name,
        phone = phone,
        grade = grade,
        school = school,
        goal = goal,
        favorites = favorites,
        weakest = weakest,
        joinedDate = joinedDate,
        streak = streak,
        minutesToday = minutesToday,
        today = today,
        monthLabel = monthLabel,
      )
    }

    // Missing properties: use the synthetic defaults constructor.
    var ctor = constructorRef
    if (ctor == null) {
      // The parameter types list the thirteen properties in declared order, then the Int mask and
      // the marker; List is raw because reflection sees the erased type. This must change whenever
      // AppProfileDto's properties change.
      ctor = AppProfileDto::class.java.getDeclaredConstructor(
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java,
        List::class.java,
        List::class.java,
        String::class.java,
        Int::class.javaObjectType,
        Int::class.javaObjectType,
        String::class.java,
        String::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { constructorRef = it }
    }
    // Each set bit makes its parameter take its default, which is null for every AppProfileDto
    // property, so a missing key and an explicit JSON null give the same result. Bits 13 and above
    // are also set but match no parameter.
    return ctor.newInstance(
      id,
      name,
      phone,
      grade,
      school,
      goal,
      favorites,
      weakest,
      joinedDate,
      streak,
      minutesToday,
      today,
      monthLabel,
      mask,
      null,
    )
  }

  /**
   * A null value is rejected rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: AppProfileDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Keys are written in the same order as the options list; how a null property appears depends
    // on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)

    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)

    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)

    writer.name("grade")
    nullableStringAdapter.toJson(writer, value_.grade)

    writer.name("school")
    nullableStringAdapter.toJson(writer, value_.school)

    writer.name("goal")
    nullableStringAdapter.toJson(writer, value_.goal)

    writer.name("favorites")
    nullableListOfStringAdapter.toJson(writer, value_.favorites)

    writer.name("weakest")
    nullableListOfStringAdapter.toJson(writer, value_.weakest)

    writer.name("joinedDate")
    nullableStringAdapter.toJson(writer, value_.joinedDate)

    writer.name("streak")
    nullableIntAdapter.toJson(writer, value_.streak)

    writer.name("minutesToday")
    nullableIntAdapter.toJson(writer, value_.minutesToday)

    writer.name("today")
    nullableStringAdapter.toJson(writer, value_.today)

    writer.name("monthLabel")
    nullableStringAdapter.toJson(writer, value_.monthLabel)

    writer.endObject()
  }
}
