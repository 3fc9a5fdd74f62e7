package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [HealthSyncResponse].
 *
 * Handles:
 *  - `ok` as a required boolean;
 *  - `data` as an optional nested `HealthSyncData` or JSON `null`;
 *  - `error` as an optional string or JSON `null`.
 *
 * Unknown JSON fields are skipped rather than rejected.
 */
class HealthSyncResponseJsonAdapter(moshi: Moshi) : JsonAdapter<HealthSyncResponse>() {

    /**
     * Indices here must match the branches in fromJson: selectName returns 0 for "ok", 1 for
     * "data", 2 for "error", and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "ok")
    private val nullableHealthSyncDataAdapter: JsonAdapter<HealthSyncData?> =
        moshi.adapter(HealthSyncData::class.java, emptySet(), "data")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    /**
     * Volatile so a constructor cached by one thread is seen by others; if two threads race, each
     * just repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<HealthSyncResponse>? = null

    override fun fromJson(reader: JsonReader): HealthSyncResponse {
        var ok: Boolean? = null
        var data: HealthSyncData? = null
        var error: String? = null
        // Reading data turns -1 into -3 (clears 0x2), then reading error turns -3 into -7 (clears
        // 0x4). So -7 means both keys were seen, whatever their order.
        var mask = -1 // set bits mark constructor params left to their defaults

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    // `ok` is required and non-null, so a JSON `null` is rejected here.
                    if (ok == null) throw Util.unexpectedNull("ok", "ok", reader)
                }
                1 -> {
                    data = nullableHealthSyncDataAdapter.fromJson(reader)
                    mask = mask and 0x2.inv() // `data` set — whatever it was, null or not
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv() // `error` set — null or not, it's no longer a default
                }
                -1 -> {
                    // The unmatched name must be consumed before its value can be skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both `data` and `error` were read: call the primary constructor directly.
        if (mask == -7) {
            return HealthSyncResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                data = data,
                error = error
            )
        }

        // Some optional keys were absent: use the synthetic default-argument constructor,
        // looked up once and cached.
        val constructor = this.constructorRef ?: HealthSyncResponse::class.java.getDeclaredConstructor(
            /* ok */ Boolean::class.javaPrimitiveType,
            /* data */ HealthSyncData::class.java,
            /* error */ String::class.java,
            /* defaults mask */ Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // ok is checked here too, since mask tracks only data and error. The trailing null fills
        // the default-constructor marker parameter.
        return constructor.newInstance(
            ok ?: throw Util.missingProperty("ok", "ok", reader),
            data,
            error,
            mask,
            null
        )
    }

    /**
     * A null value is rejected rather than written as JSON null. All three keys are named, and a
     * null data or error is handed to its nullable adapter.
     */
    override fun toJson(writer: JsonWriter, value_: HealthSyncResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableHealthSyncDataAdapter.toJson(writer, value_.data)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HealthSyncResponse)"
}
