/*
 * Converts SessionDayDto to and from a JSON object with six named properties. fromJson reads names
 * in any order into locals and clears one bit of mask0 for each property found. It then calls the
 * plain constructor when all six appeared. Otherwise it calls Kotlin's defaults constructor, found
 * by reflection and cached in constructorRef, which fills absent properties from their defaults.
 * toJson writes the six names in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SessionDayDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SessionDayDto>() {
    /**
     * selectName returns a name's index in this order, which the when branches in fromJson rely
     * on, or -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date",
        "label",
        "weekday",
        "dateLabel",
        "minutes",
        "sessions")

    /**
     * One adapter serves all four string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "date")

    /**
     * Boxed Int type, so minutes and sessions can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "minutes")

    /**
     * Volatile so a constructor cached on one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SessionDayDto>? = null

    /**
     * Capacity 35 is the result length: 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("SessionDayDto").append(')')
    }

    override fun fromJson(reader: JsonReader): SessionDayDto {
        var date: String? = null
        var label: String? = null
        var weekday: String? = null
        var dateLabel: String? = null
        var minutes: Int? = null
        var sessions: Int? = null
        // -1 has every bit set. Bit i (1 shl i) is cleared when property i is read, even if its
        // JSON value is null, so the mask records presence, not value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    weekday = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    dateLabel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    minutes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    sessions = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFC0 is -1 with the low six bits cleared, meaning all six names were seen.
        // Example: with only date and minutes present, the mask is -1 and not 1 and not 16 =
        // 0xFFFFFFEE, so the else branch runs.
        if (mask0 == 0xFFFFFFC0.toInt()) {
            return SessionDayDto(
                date = date,
                label = label,
                weekday = weekday,
                dateLabel = dateLabel,
                minutes = minutes,
                sessions = sessions,
            )
        } else {
            // The signature is the six properties, then an int mask, then the marker type; it must
            // stay in step with SessionDayDto's constructor.
            val localConstructor = this.constructorRef ?:
                SessionDayDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which properties were absent and take their null
            // defaults; the marker slot gets null.
            return localConstructor.newInstance(
                date,
                label,
                weekday,
                dateLabel,
                minutes,
                sessions,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SessionDayDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written, null fields included.
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("weekday")
        nullableStringAdapter.toJson(writer, value_.weekday)
        writer.name("dateLabel")
        nullableStringAdapter.toJson(writer, value_.dateLabel)
        writer.name("minutes")
        nullableIntAdapter.toJson(writer, value_.minutes)
        writer.name("sessions")
        nullableIntAdapter.toJson(writer, value_.sessions)
        writer.endObject()
    }
}
