/*
 * Three step constants, each with a text label; ordinals follow declaration order.
 */
package com.example.viewmodel

enum class SplashStep(val label: String) {
    AUTH("بررسی ورود…"),
    DATA("دریافت داده‌ها…"),
    READY("آماده‌سازی…"),
}
