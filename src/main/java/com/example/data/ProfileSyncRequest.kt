/*
 * Carries profile fields together with a required token, and Moshi generates its adapter; every
 * other field may be null or left out.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileSyncRequest(
    val token: String,
    val name: String? = null,
    val phone: String? = null,
    val grade: String? = null,
    val school: String? = null,
    val goal: String? = null,
    val subjects: List<ProfileSubjectDto>? = null,
    val targets: List<String>? = null,
)
