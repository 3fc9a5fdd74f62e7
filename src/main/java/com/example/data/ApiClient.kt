package com.example.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * سازندهٔ Retrofit + Moshi + OkHttp — با ApiResultCall همه پاسخ‌ها
 * هرگز throw نمی‌کنند؛ خطای شبکه/سرور به ApiResult.Fail تبدیل می‌شود.
 */
object ApiClient {

    private var baseUrl: String? = null
    private var api: ApiService? = null

    /** پیش از نخستین فراخوانی api() صدا زده شود */
    fun configure(baseUrl: String) {
        // Trailing slashes are trimmed so "$url/" ends with exactly one, which Retrofit requires.
        // Example: "host/api//" becomes "host/api/".
        this.baseUrl = baseUrl.trimEnd('/')
        // Clearing the cache forces the next api() call to rebuild against the new base.
        this.api = null // با تغییر base، کلاینت بازسازی شود
    }

    fun api(): ApiService {
        // Built once and reused until configure() is called again. Access is not synchronized.
        api?.let { return it }
        val url = baseUrl ?: error("ApiClient.configure() صدا زده نشده")

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val logger = HttpLoggingInterceptor().apply {
            // BASIC logs request and response lines, not headers or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logger)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("$url/")
            .client(client)
            .addCallAdapterFactory(ApiResultCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

        return retrofit.create(ApiService::class.java).also { api = it }
    }

    /** اجرای امن: هر استثنایی (جز لغو کوروتین) به ApiResult.Fail تبدیل می‌شود و app نمی‌کرَشد */
    suspend fun <T> safe(block: suspend () -> ApiResult<T>): ApiResult<T> =
        try {
            block()
        } catch (e: HttpException) {
            // Codes: HTTP status, -1 for I/O failures, -2 for anything else.
            ApiResult.Fail(e.message ?: "HTTP ${e.code()}", e.code())
        } catch (e: IOException) {
            ApiResult.Fail(e.message ?: "network", -1)
        } catch (e: CancellationException) {
            // A cancelled caller is no failure: the cancellation goes on up so its coroutine ends.
            throw e
        } catch (e: Throwable) {
            ApiResult.Fail(e.message ?: "unknown", -2)
        }
}
