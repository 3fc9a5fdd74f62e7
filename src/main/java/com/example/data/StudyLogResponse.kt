/*
 * Reply body holding one required boolean named ok.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudyLogResponse(val ok: Boolean)
