/*
 * Declares the Retrofit endpoints the app calls; each is a suspend function returning ApiResult
 * around a response type, which depends on a call adapter such as ApiResultCallAdapterFactory to
 * wrap the Call. Several methods share one path and verb and differ only in request body type. GET
 * methods send the token as a query parameter. Top-level helpers coerce loosely typed JSON values
 * to Int or Boolean and map network exceptions to fixed user-facing messages.
 */
package com.example.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * These five auth.php methods share the same path and verb, so on the wire only the request
     * body distinguishes them.
     */
    @POST("api/auth.php")
    suspend fun checkPhone(@Body body: CheckRequest): ApiResult<CheckResponse>

    @POST("api/auth.php")
    suspend fun register(@Body body: RegisterRequest): ApiResult<LoginResponse>

    @POST("api/auth.php")
    suspend fun login(@Body body: LoginRequest): ApiResult<LoginResponse>

    @POST("api/auth.php")
    suspend fun forgot(@Body body: ForgotRequest): ApiResult<ForgotResponse>

    @POST("api/auth.php")
    suspend fun recoveryThread(@Body body: RecoveryThreadRequest): ApiResult<RecoveryThreadResponse>

    /**
     * The token is nullable; Retrofit leaves a query parameter out of the URL when its value is
     * null.
     */
    @GET("api/student-dashboard.php")
    suspend fun dashboard(@Query("token") token: String?): ApiResult<DashboardResponse>

    @GET("api/app-summary.php")
    suspend fun appSummary(@Query("token") token: String?): ApiResult<AppSummaryResponse>

    @POST("api/ai.php")
    suspend fun aiChat(@Body body: AiChatRequest): ApiResult<AiChatResponse>

    @POST("api/ai.php")
    suspend fun aiAnalyze(@Body body: AiAnalyzeRequest): ApiResult<AiAnalyzeResponse>

    /**
     * GET lists tickets, while create and reply both POST to this same path with different bodies.
     */
    @GET("api/tickets.php")
    suspend fun myTickets(@Query("token") token: String?): ApiResult<TicketsResponse>

    @POST("api/tickets.php")
    suspend fun createTicket(@Body body: TicketRequest): ApiResult<TicketCreateResponse>

    @POST("api/tickets.php")
    suspend fun replyTicket(@Body body: TicketReplyRequest): ApiResult<TicketReplyResponse>

    @POST("api/sessions.php")
    suspend fun reportSession(@Body body: SessionRequest): ApiResult<SessionResponse>

    /**
     * GET reads the feed; posting and liking share one POST path and differ only by body.
     */
    @GET("api/community.php")
    suspend fun community(@Query("token") token: String?): ApiResult<CommunityResponse>

    @POST("api/community.php")
    suspend fun postCommunity(@Body body: CommunityPostRequest): ApiResult<CommunityPostResult>

    @POST("api/community.php")
    suspend fun likeCommunity(@Body body: CommunityLikeRequest): ApiResult<CommunityLikeResponse>

    @POST("api/study-logs.php")
    suspend fun addStudyLog(@Body body: StudyLogRequest): ApiResult<StudyLogResponse>

    @POST("api/screentime.php")
    suspend fun screenTimeSync(@Body body: ScreenTimeSyncRequest): ApiResult<ScreenTimeSyncResponse>

    /**
     * Callers that omit days send days=7, because the Kotlin default is filled in before Retrofit
     * sees the arguments.
     */
    @GET("api/screentime.php")
    suspend fun screenTimeGet(
        @Query("token") token: String?,
        @Query("days") days: Int = 7
    ): ApiResult<ScreenTimeGetResponse>

    @POST("api/health.php")
    suspend fun healthSync(@Body body: HealthSyncRequest): ApiResult<HealthSyncResponse>

    @GET("api/health.php")
    suspend fun healthGet(
        @Query("token") token: String?,
        @Query("days") days: Int = 7
    ): ApiResult<HealthGetResponse>

    /**
     * Load and save both return ProfileSyncResponse, so the same type parses either reply.
     */
    @GET("api/profile-sync.php")
    suspend fun profileGet(@Query("token") token: String?): ApiResult<ProfileSyncResponse>

    @POST("api/profile-sync.php")
    suspend fun profileSave(@Body body: ProfileSyncRequest): ApiResult<ProfileSyncResponse>
    
    /**
     * This is the only method here that takes no parameters.
     */
    @GET("api/about.php")
    suspend fun about(): ApiResult<AboutResponse>
}

/** تبدیل مقدار JSON (عدد، بولین یا رشته) به Int؛ در غیر این صورت 0. */
fun Any?.toIntSafe(): Int = when (this) {
    is Number -> toInt()
    is Boolean -> if (this) 1 else 0
    is String -> toDoubleOrNull()?.toInt() ?: 0
    else -> 0
}

/** تبدیل مقدار JSON به Boolean؛ عدد 1، رشتهٔ "1" یا "true" درست است. */
fun Any?.toBoolSafe(): Boolean = when (this) {
    is Boolean -> this
    is Number -> toInt() == 1
    is String -> this == "1" || equals("true", ignoreCase = true)
    else -> false
}

/** پیام فارسی برای خطاهای شبکه. */
fun Throwable.toFaMessage(): String {
    // Matching is a case-insensitive substring test on the message. Timeout is checked first, so a
    // message containing both phrases gets the timeout text. A null message skips both checks.
    if (message?.contains("timeout", ignoreCase = true) == true) {
        return "\u0633\u0631\u0648\u0631 \u067e\u0627\u0633\u062e \u0646\u062f\u0627\u062f \u2014 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646"
    }
    // This catches host-name lookup failures, whose messages contain this phrase.
    if (message?.contains("Unable to resolve", ignoreCase = true) == true) {
        return "\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0648\u0635\u0644 \u0646\u06cc\u0633\u062a"
    }
    // Fallback for every other throwable, including ones with a null message.
    return "\u062e\u0637\u0627\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631"
}
