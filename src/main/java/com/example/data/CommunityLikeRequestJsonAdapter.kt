/*
 * Reads and writes CommunityLikeRequest as a JSON object with the string keys action, token and
 * post_id, all through one String adapter. fromJson records in mask0 whether action was seen. When
 * it was, the plain constructor is called; otherwise a reflected constructor, cached in
 * constructorRef, fills in action's default. token and post_id must both be present and non-null,
 * and toJson writes all three keys in a fixed order, with postId under post_id.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommunityLikeRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CommunityLikeRequest>() {
    /**
     * Positions map to the when branches: 0 is action, 1 is token, 2 is post_id; the JSON name
     * post_id is matched, not postId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "token", "post_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "action"
    )

    @Volatile
    private var constructorRef: Constructor<CommunityLikeRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CommunityLikeRequest)"

    override fun fromJson(reader: JsonReader): CommunityLikeRequest {
        var action: String? = null
        var token: String? = null
        var postId: String? = null
        // Bit 0 stands for action: a set bit means action has not been read yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
                    // Clearing bit 0 turns -1 into -2, the value tested after the loop.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                }
                2 -> {
                    // Errors name both the Kotlin property postId and its JSON key post_id.
                    postId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postId", "post_id", reader)
                }
                else -> {}
            }
        }
        reader.endObject()
        // Both branches check token before postId, so when both are absent the error reports
        // token.
        if (mask0 == -2) {
            return if (token != null) postId?.let {
                CommunityLikeRequest(
                    action = action as String,
                    token = token,
                    postId = it
                )
            } ?: throw Util.missingProperty("postId", "post_id", reader) else throw Util.missingProperty("token", "token", reader)
        } else {
            // Reached when action was absent, as in {"token":"t","post_id":"p"}: action is null
            // and mask0 stays -1, so the constructor substitutes action's default.
            val localConstructor: Constructor<CommunityLikeRequest> = this.constructorRef ?: CommunityLikeRequest::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // call constructor
            if (token != null) {
                if (postId != null) return localConstructor.newInstance(action, token, postId, mask0, null)
                else throw Util.missingProperty("postId", "post_id", reader)
            } else throw Util.missingProperty("token", "token", reader)
        }
    }

    override fun toJson(writer: JsonWriter, value: CommunityLikeRequest?) {
        if (value == null) {
            // Null values are refused; nullSafe() is needed to write them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("post_id")
        stringAdapter.toJson(writer, value.postId)
        writer.endObject()
    }
}
