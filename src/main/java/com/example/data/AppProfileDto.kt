package com.example.data

import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so any subset of keys, even an empty object, decodes.
 */
@JsonClass(generateAdapter = true)
data class AppProfileDto(
  val id: String? = null,
  val name: String? = null,
  val phone: String? = null,
  val grade: String? = null,
  val school: String? = null,
  val goal: String? = null,
  val favorites: List<String>? = null,
  val weakest: List<String>? = null,
  val joinedDate: String? = null,
  val streak: Int? = null,
  val minutesToday: Int? = null,
  val today: String? = null,
  val monthLabel: String? = null,
)
