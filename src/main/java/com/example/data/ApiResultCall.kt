/*
 * Wraps a Retrofit Call so that both delegate callbacks report to the caller through onResponse,
 * carrying an ApiResult. enqueue forwards the request to the delegate: a successful response with
 * a body becomes Ok, and any other response or failure becomes Fail. The other Call methods
 * forward to the delegate, except execute, which throws.
 */
package com.example.data

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Call پوشاننده: هرگز throw نمی‌کند — خطای شبکه/Parse تبدیل به Fail می‌شود */
internal class ApiResultCall<T : Any>(private val delegate: Call<T>) : Call<ApiResult<T>> {

    override fun enqueue(callback: Callback<ApiResult<T>>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A 2xx response with a null body, such as a 204, also ends up in Fail with its
                // status code.
                if (response.isSuccessful && body != null) {
                    callback.onResponse(this@ApiResultCall, Response.success(ApiResult.Ok(body)))
                } else {
                    // تلاش برای استخراج پیام خطای بک‌اند از بدنهٔ خطا
                    val serverMsg = try {
                        // Reading or parsing the error body can fail. Any Exception here falls
                        // back to the generic message with the status code.
                        response.errorBody()?.string()?.let { extractServerError(it) }
                    } catch (_: Exception) {
                        null
                    }
                    callback.onResponse(
                        this@ApiResultCall,
                        Response.success(
                            ApiResult.Fail(
                                serverMsg ?: "خطای سرور (${response.code()})",
                                response.code()
                            )
                        )
                    )
                }
            }

            // Failures from the delegate always carry code -1, the same code ApiClient.safe uses
            // for IOException.
            override fun onFailure(call: Call<T>, t: Throwable) {
                // تبدیل پیام خطای شبکه/Parse به فارسی یکپارچه
                callback.onResponse(
                    this@ApiResultCall,
                    Response.success(ApiResult.Fail(t.toFaMessage(), -1))
                )
            }
        })
    }

    /**
     * The copy wraps a clone of the delegate, so it keeps the same ApiResult mapping.
     */
    override fun clone(): Call<ApiResult<T>> = ApiResultCall(delegate.clone())
    override fun execute(): Response<ApiResult<T>> = throw UnsupportedOperationException("فقط suspend پشتیبانی می‌شود")
    override fun isExecuted() = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled() = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
