/*
 * Holds a sync reply whose fields are all optional and default to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileSyncResponse(
  val ok: Boolean? = null,
  val data: ProfileSyncDto? = null,
  val error: String? = null,
) {
  val profile: ProfileSyncDto?
    get() = data
}
