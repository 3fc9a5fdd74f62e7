/*
 * Holds one guest chat message with its text, admin flag and time as text.
 */
package com.example.ui.screens

internal data class GuestMsg(val body: String, val isAdmin: Boolean, val time: String)
