/*
 * Five tab constants, each holding a title string; ordinals follow declaration order.
 */
package com.example.viewmodel

enum class AppTab(
    val title: String
) {
    HOME("خانه"),
    STUDY("مطالعه"),
    FOCUS("تمرکز"),
    COMMUNITY("جامعه"),
    PROFILE("پروفایل"),
}
