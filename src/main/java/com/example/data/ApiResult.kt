package com.example.data

/**
 * پوشش امن پاسخ: هر فراخوانی یکی از این دو حالت را برمی‌گرداند.
 * هیچ استثنایی نباید بیرون از data/ نشت کند — همه‌ی خطاها به Fail تبدیل می‌شوند.
 */
sealed class ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>()
    /**
     * Nothing plus out T lets Fail stand in for any ApiResult<T>. code is an HTTP status, or -1/-2
     * for non-HTTP failures.
     */
    data class Fail(val message: String, val code: Int) : ApiResult<Nothing>()
}
