/*
 * Converts sync requests to and from JSON with Moshi. fromJson reads each known key through a
 * per-type delegate adapter and records in a bitmask which defaulted properties were present. It
 * then calls the constructor directly, or calls a cached reflective constructor that fills in
 * defaults for the keys that were absent. toJson writes all five keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenTimeSyncRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenTimeSyncRequest>() {
    /**
     * selectName returns the index of the matched key in this list, 0 for "token" through 4 for
     * "peak_hour", and the when branches in fromJson depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "token",
            "date",
            "total_minutes",
            "top_apps",
            "peak_hour",
            )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "token")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "date")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "totalMinutes")

    private val listOfTopAppDtoAdapter: JsonAdapter<List<TopAppDto>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TopAppDto::class.java),
            emptySet(), "topApps")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "peakHour")

    /**
     * Set after the first reflective lookup and reused afterwards; if two threads both miss, each
     * looks the constructor up and either result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenTimeSyncRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ScreenTimeSyncRequest)"

    override fun fromJson(reader: JsonReader): ScreenTimeSyncRequest {
        var token: String? = null
        var date: String? = null
        var totalMinutes: Int? = null
        var topApps: List<TopAppDto>? = null
        var peakHour: Int? = null
        // Starts with every bit set. Reading a defaulted property clears its bit (date bit 1,
        // top_apps bit 3, peak_hour bit 4), so a bit still set later means that parameter takes
        // its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for token fails here, while a missing key fails only after
                // the loop, through missingProperty.
                0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                        "token", reader)
                1 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> totalMinutes = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("totalMinutes", "total_minutes", reader)
                3 -> {
                    // top_apps has a default but still rejects an explicit null; only an absent
                    // key falls back to the empty list.
                    topApps = listOfTopAppDtoAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("topApps", "top_apps", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    peakHour = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe5 is -1 with bits 1, 3 and 4 cleared, so this branch runs only when date,
        // top_apps and peak_hour were all read. For example, {"token":"a","total_minutes":5}
        // leaves mask0 at -1 and goes to the reflective path.
        if (mask0 == 0xffffffe5.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ScreenTimeSyncRequest(
                token = token ?: throw Util.missingProperty("token", "token", reader),
                totalMinutes = totalMinutes ?: throw Util.missingProperty("totalMinutes",
                        "total_minutes", reader),
                topApps = topApps!!,
                date = date,
                peakHour = peakHour
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ScreenTimeSyncRequest> =
                this.constructorRef ?:
                    ScreenTimeSyncRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.java,
                    List::class.java,  Int::class.javaObjectType,
                    Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Arguments follow the constructor's parameter order, then mask0 and a null marker;
            // topApps may still be null here, and its set mask bit makes the constructor use
            // emptyList() instead.
            return localConstructor.newInstance(token ?: throw Util.missingProperty("token",
                    "token", reader), date, totalMinutes ?: throw
                    Util.missingProperty("totalMinutes", "total_minutes", reader), topApps,
                    peakHour, mask0, null)
        }
    }

    /**
     * Null date or peakHour values are passed to the nullable adapters; whether their keys then
     * appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ScreenTimeSyncRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("total_minutes")
        intAdapter.toJson(writer, value_.totalMinutes)
        writer.name("top_apps")
        listOfTopAppDtoAdapter.toJson(writer, value_.topApps)
        writer.name("peak_hour")
        nullableIntAdapter.toJson(writer, value_.peakHour)
        writer.endObject()
    }
}
