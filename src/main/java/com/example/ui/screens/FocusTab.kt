/*
 * Lists the four focus tabs in a fixed order, each with its label text.
 */
package com.example.ui.screens

enum class FocusTab(val title: String) {
    POMODORO("پومودورو"),
    SIMPLE_TIMER("تایمر ساده"),
    MY_SESSIONS("جلسات من"),
    ANALYTICS("آمار")
}
