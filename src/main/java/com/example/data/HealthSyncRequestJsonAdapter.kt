/*
 * Converts HealthSyncRequest to and from a JSON object with snake_case keys. fromJson reads keys
 * in any order, skips unknown ones, and tracks in one bitmask which of the nine optional fields
 * were present. token is required and may not be null. When every optional field was seen,
 * fromJson calls the constructor directly. Otherwise it calls the default-arguments constructor
 * through a cached, reflectively looked-up Constructor, so missing fields get their declared
 * defaults. toJson writes all ten keys in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HealthSyncRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HealthSyncRequest>() {
    /**
     * The index order here is what selectName returns, and it must match the branch numbers in
     * fromJson. Reordering names without renumbering the branches assigns values to the wrong
     * fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "date", "steps",
        "sleep_minutes", "active_minutes", "heart_min", "heart_max", "heart_avg", "calories",
        "weight_kg")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "date")

    /**
     * Uses the boxed Integer type so JSON null is accepted. One adapter instance serves all seven
     * Int fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "steps")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "weightKg")

    @Volatile
    private var constructorRef: Constructor<HealthSyncRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HealthSyncRequest)"

    override fun fromJson(reader: JsonReader): HealthSyncRequest {
        var token: String? = null
        var date: String? = null
        var steps: Int? = null
        var sleepMinutes: Int? = null
        var activeMinutes: Int? = null
        var heartMin: Int? = null
        var heartMax: Int? = null
        var heartAvg: Int? = null
        var calories: Int? = null
        var weightKg: Double? = null
        // Bit n set means parameter n takes its default. Bit 0 (token) is never cleared because
        // token has no default. Bits 1 to 9 are cleared as their keys appear.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader)
                    // An explicit JSON null for the non-null token fails here, with an error
                    // naming the field and the reader's path.
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                1 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    steps = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    sleepMinutes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    activeMinutes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    heartMin = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    heartMax = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    heartAvg = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    calories = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    weightKg = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffc01 has bits 1 to 9 cleared, so this path runs only when all nine optional keys
        // were present. A missing token is still possible here and is rejected below.
        if (mask0 == 0xfffffc01.toInt()) {
            if (token == null) {
                throw Util.missingProperty("token", "token", reader)
            }
            return HealthSyncRequest(
                token = token,
                date = date,
                steps = steps,
                sleepMinutes = sleepMinutes,
                activeMinutes = activeMinutes,
                heartMin = heartMin,
                heartMax = heartMax,
                heartAvg = heartAvg,
                calories = calories,
                weightKg = weightKg
            )
        } else {
            // Example: {"token":"t","steps":5} leaves mask0 = 0xfffffffb. Bits 1 and 3 to 9 then
            // tell the constructor to use defaults for every field except steps. The parameter
            // list is the ten properties, then the int mask, then the marker, which is passed as
            // null.
            val localConstructor = constructorRef ?:
                HealthSyncRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
            // Checked after the lookup but before newInstance, so a missing token raises a
            // descriptive error instead of reaching the constructor.
            if (token == null) {
                throw Util.missingProperty("token", "token", reader)
            }
            return localConstructor.newInstance(
                token,
                date,
                steps,
                sleepMinutes,
                activeMinutes,
                heartMin,
                heartMax,
                heartAvg,
                calories,
                weightKg,
                mask0,
                null)
        }
    }

    /**
     * Null optional fields are handed to the writer as null. Whether their keys are emitted
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: HealthSyncRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)

        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)

        writer.name("steps")
        nullableIntAdapter.toJson(writer, value_.steps)

        writer.name("sleep_minutes")
        nullableIntAdapter.toJson(writer, value_.sleepMinutes)

        writer.name("active_minutes")
        nullableIntAdapter.toJson(writer, value_.activeMinutes)

        writer.name("heart_min")
        nullableIntAdapter.toJson(writer, value_.heartMin)

        writer.name("heart_max")
        nullableIntAdapter.toJson(writer, value_.heartMax)

        writer.name("heart_avg")
        nullableIntAdapter.toJson(writer, value_.heartAvg)

        writer.name("calories")
        nullableIntAdapter.toJson(writer, value_.calories)

        writer.name("weight_kg")
        nullableDoubleAdapter.toJson(writer, value_.weightKg)

        writer.endObject()
    }
}
