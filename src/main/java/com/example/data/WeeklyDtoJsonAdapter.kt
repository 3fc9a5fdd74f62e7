/*
 * Converts WeeklyDto to and from JSON for Moshi. fromJson walks the object's keys and skips
 * unknown keys. It reads the three strings with one nullable string adapter and the two counts
 * with one nullable int adapter, and it clears a bit in mask0 for each key it meets. If all five
 * keys appeared it calls the primary constructor. Otherwise a cached reflected constructor
 * receives the mask, so each field whose bit is still set takes its null default. toJson writes
 * all five keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName", "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "UNUSED_PARAMETER", "UNCHECKED_CAST", "USELESS_CAST", "VARIABLE_IN_LAMBDA")
public class WeeklyDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WeeklyDto>() {
    /**
     * Indexes 0 to 4 follow this order and match the mask bits 1, 2, 4, 8 and 0x10 cleared below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "label",
        "from",
        "to",
        "minutes",
        "sessions",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "label",
    )

    /**
     * Uses the boxed Int type, so a JSON null reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(),
        "minutes",
    )

    /**
     * Volatile makes a constructor stored by one thread visible to the others. Concurrent first
     * calls may each repeat the lookup, which does no harm.
     */
    @Volatile
    private var constructorRef: Constructor<WeeklyDto>? = null

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter").append('(').append("WeeklyDto").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    public override fun fromJson(reader: JsonReader): WeeklyDto {
        var label: String? = null
        var from: String? = null
        var to: String? = null
        var minutes: Int? = null
        var sessions: Int? = null
        // All bits are set at the start. Only the low five are used, one per key, and the
        // all-present check compares against 0xffffffe0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1).inv()
                }

                1 -> {
                    from = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }

                2 -> {
                    to = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (4).inv()
                }

                3 -> {
                    minutes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (8).inv()
                }

                4 -> {
                    sessions = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10).inv()
                }
            }
        }
        reader.endObject()
        // All properties present: call the primary constructor directly
        if (mask0 == 0xffffffe0.toInt()) {
            return WeeklyDto(
                label = label,
                from = from,
                to = to,
                minutes = minutes,
                sessions = sessions,
            )
        } else {
            // Some properties absent: use the synthetic constructor so their defaults apply
            val localConstructor = this.constructorRef ?: WeeklyDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The first object that lacks a key looks up the constructor by reflection, using
                // the five field types, the int mask and the marker type. It is then stored for
                // later calls.
                this.constructorRef = it
            }
            // Example: JSON with only label and minutes leaves mask0 at 0xfffffff6. Bits 2, 4 and
            // 0x10 stay set, so from, to and sessions take their defaults. The trailing null fills
            // the marker slot.
            return localConstructor.newInstance(label, from, to, minutes, sessions, mask0, null)
        }
    }

    /**
     * Each key is written even when its value is null. The writer's serializeNulls setting decides
     * whether such name and null pairs appear in the output.
     */
    public override fun toJson(writer: JsonWriter, value_: WeeklyDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)

        writer.name("from")
        nullableStringAdapter.toJson(writer, value_.from)

        writer.name("to")
        nullableStringAdapter.toJson(writer, value_.to)

        writer.name("minutes")
        nullableIntAdapter.toJson(writer, value_.minutes)

        writer.name("sessions")
        nullableIntAdapter.toJson(writer, value_.sessions)

        writer.endObject()
    }
}
