package com.example.data

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.security.SecureRandom
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts a Retrofit call whose body type is T into one that yields ApiResult<T>.
 */
private class ApiResultCallAdapter<T : Any>(
    private val responseType: Type
) : CallAdapter<T, Call<ApiResult<T>>> {
    
    /**
     * This is the body type the converter parses, not ApiResult; the wrapping happens only in
     * adapt.
     */
    override fun responseType(): Type = responseType
    
    /**
     * Every call is wrapped in ApiResultCall.
     */
    override fun adapt(call: Call<T>): Call<ApiResult<T>> = ApiResultCall(call)
}

/**
 * Hands out ApiResultCallAdapter for every service method declared as returning ApiResult<T>
 * (a suspend fun's Call<ApiResult<T>>); other return types are left to Retrofit's own adapters.
 */
class ApiResultCallAdapterFactory private constructor() : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != ApiResult::class.java || resultType !is ParameterizedType) return null
        return ApiResultCallAdapter<Any>(getParameterUpperBound(0, resultType))
    }

    companion object {
        fun create(): ApiResultCallAdapterFactory = ApiResultCallAdapterFactory()
    }
}

/** کلید تصادفی ۳۲ بایتی به صورت رشتهٔ هگز. */
fun generateRecoveryKey(): String {
    // 32 bytes give a 64-character lowercase hex string, two digits per byte.
    val bytes = ByteArray(32)
    SecureRandom().nextBytes(bytes)
    return bytes.joinToString("") { "%02x".format(it) }
}

/**
 * استخراج خطای سمت سرور از بدنهٔ پاسخ خام.
 * اولین مقدار رشته‌ای کلید `error` یا `data` برگردانده می‌شود؛ اگر خالی باشد null.
 */
fun extractServerError(raw: String): String? {
    // Only a string value matches, and escaped quotes inside it stay part of it; a number or
    // object under these keys gives null.
    val match = Regex("\"(?:error|data)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").find(raw) ?: return null
    val msg = match.groupValues[1]
        .replace(Regex("\\\\u([0-9a-fA-F]{4})")) { it.groupValues[1].toInt(16).toChar().toString() }
        .replace("\\n", " ")
        .replace("\\\"", "\"")
        .replace("\\\\", "\\")
        .trim()
    // A message of only whitespace counts as absent.
    return msg.ifBlank { null }
}
