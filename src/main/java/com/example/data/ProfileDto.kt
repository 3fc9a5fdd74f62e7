/*
 * Holds a user profile read through Moshi's generated adapter, where the nullable fields may be
 * absent or null and the rest are required.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileDto(
    val id: String,
    val name: String,
    val phone: String,
    val grade: String,
    val school: String,
    val goal: String?,
    val favorites: List<String>?,
    val weakest: List<String>?,
    val joinedDate: String?,
    val streak: Int,
    val minutesToday: Int,
)
