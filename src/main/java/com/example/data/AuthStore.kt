/*
 * Wraps a preferences DataStore holding login details, cached JSON and text, a theme flag,
 * recovery data and a queue of pending operations. Each getter reads one snapshot of the store
 * with first() and returns a single value. Each setter runs one edit, which is applied atomically.
 * The login methods and clear let exceptions propagate, while most later methods swallow them:
 * failed writes are dropped and failed reads yield null, false or an empty list. The queue is one
 * newline-joined string that enqueueOp appends to, pendingOps splits and replacePendingOps
 * overwrites.
 */
package com.example.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The app's one preferences store: login, caches, theme and the offline queue. */
val Context.dataStore by preferencesDataStore(name = "student_app")

class AuthStore(private val context: Context) {

    // The strings passed to these key builders are the stored names, so changing one leaves values
    // saved under the old name unreadable. The keys are internal, so other code in the module can
    // use them with the same store.
    internal val tokenKey = stringPreferencesKey("token")
    internal val studentIdKey = stringPreferencesKey("student_id")
    internal val nameKey = stringPreferencesKey("name")
    internal val phoneKey = stringPreferencesKey("phone")
    internal val rememberKey = booleanPreferencesKey("remember")
    internal val aboutCacheKey = stringPreferencesKey("about_cache")
    internal val forgotNotifyKey = booleanPreferencesKey("forgot_notify")
    internal val dashboardCacheKey = stringPreferencesKey("dashboard_json")
    internal val profileJsonCacheKey = stringPreferencesKey("profile_json")
    internal val profileCacheAtKey = stringPreferencesKey("profile_cached_at")
    internal val pendingOpsKey = stringPreferencesKey("pending_ops_json")
    internal val analyzeCacheKey = stringPreferencesKey("analyze_cache")
    internal val analyzeCacheAtKey = stringPreferencesKey("analyze_cached_at")
    internal val themeDarkKey = booleanPreferencesKey("theme_dark")
    internal val appSummaryKey = stringPreferencesKey("app_summary_json")
    internal val recoveryKeyKey = stringPreferencesKey("recovery_key")
    internal val recoveryTicketIdKey = intPreferencesKey("recovery_ticket_id")

    // A blank phone is not written, so any phone stored earlier is kept rather than erased. All
    // fields and remember=true are committed in one edit.
    suspend fun save(token: String, studentId: String, name: String, phone: String = "") {
        context.dataStore.edit {
            it[tokenKey] = token
            it[studentIdKey] = studentId
            it[nameKey] = name
            if (phone.isNotBlank()) it[phoneKey] = phone
            it[rememberKey] = true
        }
    }

    // Returns null when the key has never been written or was removed by clear.
    suspend fun token(): String? = context.dataStore.data.map { it[tokenKey] }.first()
    suspend fun studentId(): String? = context.dataStore.data.map { it[studentIdKey] }.first()
    suspend fun name(): String? = context.dataStore.data.map { it[nameKey] }.first()
    suspend fun phone(): String? = context.dataStore.data.map { it[phoneKey] }.first()
    // Null before any save and true after one. Nothing here writes false; clear only removes the
    // key.
    suspend fun isRemembered(): Boolean? = context.dataStore.data.map { it[rememberKey] }.first()

    suspend fun saveAboutCache(text: String) {
        context.dataStore.edit { it[aboutCacheKey] = text }
    }
    suspend fun aboutCache(): String? = context.dataStore.data.map { it[aboutCacheKey] }.first()

    suspend fun setForgotNotify(enabled: Boolean) {
        context.dataStore.edit { it[forgotNotifyKey] = enabled }
    }
    suspend fun forgotNotify(): Boolean? = context.dataStore.data.map { it[forgotNotifyKey] }.first()

    suspend fun saveRecoveryKey(key: String) {
        // A failed write is ignored, so callers cannot tell whether the key was stored.
        try { context.dataStore.edit { it[recoveryKeyKey] = key } } catch (_: Exception) {}
    }
    suspend fun recoveryKey(): String? = try {
        context.dataStore.data.map { it[recoveryKeyKey] }.first()
    } catch (_: Exception) { null }

    suspend fun saveRecoveryTicketId(id: Int) {
        try { context.dataStore.edit { it[recoveryTicketIdKey] = id } } catch (_: Exception) {}
    }
    suspend fun recoveryTicketId(): Int? = try {
        context.dataStore.data.map { it[recoveryTicketIdKey] }.first()
    } catch (_: Exception) { null }

    // Both entries are removed in one edit, so the key and the ticket id disappear together.
    suspend fun clearRecovery() {
        try {
            context.dataStore.edit {
                it.remove(recoveryKeyKey)
                it.remove(recoveryTicketIdKey)
            }
        } catch (_: Exception) {}
    }

    suspend fun saveDashboardJson(json: String) {
        try { context.dataStore.edit { it[dashboardCacheKey] = json } } catch (_: Exception) {}
    }
    suspend fun dashboardJson(): String? = try {
        context.dataStore.data.map { it[dashboardCacheKey] }.first()
    } catch (_: Exception) { null }

    suspend fun saveProfileJson(json: String) {
        try {
            context.dataStore.edit {
                it[profileJsonCacheKey] = json
                // The save time is written in the same edit as the JSON, as a string of epoch
                // milliseconds. No method here reads it back.
                it[profileCacheAtKey] = System.currentTimeMillis().toString()
            }
        } catch (_: Exception) {}
    }
    suspend fun profileJson(): String? = try {
        context.dataStore.data.map { it[profileJsonCacheKey] }.first()
    } catch (_: Exception) { null }

    // Pending operations are stored as one JSON document per line.
    suspend fun pendingOps(): List<String> {
        // A missing key and a failed read both return an empty list.
        val raw = try { context.dataStore.data.map { it[pendingOpsKey] }.first() } catch (_: Exception) { null } ?: return emptyList()
        // Each line is trimmed and blank lines are dropped. For example, "a\n\n b \n" yields ["a",
        // "b"].
        return raw.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
    }

    suspend fun enqueueOp(jsonLine: String) {
        try {
            // The read and the write happen inside one edit, so two concurrent enqueues cannot
            // overwrite each other's line. A jsonLine that contains a newline is read back as
            // several entries.
            context.dataStore.edit { prefs ->
                val current = prefs[pendingOpsKey] ?: ""
                // When the stored value is blank the line is written alone, which avoids a leading
                // empty line.
                prefs[pendingOpsKey] = if (current.isBlank()) jsonLine else "$current\n$jsonLine"
            }
        } catch (_: Exception) {}
    }

    suspend fun replacePendingOps(lines: List<String>) {
        try {
            // An empty list stores "", and pendingOps reads that as an empty queue.
            context.dataStore.edit { it[pendingOpsKey] = lines.joinToString("\n") }
        } catch (_: Exception) {}
    }

    suspend fun saveAnalyzeCache(text: String) {
        try {
            context.dataStore.edit {
                it[analyzeCacheKey] = text
                // The timestamp is written in the same edit as the text and uses epoch
                // milliseconds.
                it[analyzeCacheAtKey] = System.currentTimeMillis().toString()
            }
        } catch (_: Exception) {}
    }
    suspend fun analyzeCache(): String? = try {
        context.dataStore.data.map { it[analyzeCacheKey] }.first()
    } catch (_: Exception) { null }

    suspend fun isDarkTheme(): Boolean = try {
        // Returns false when the key is unset and when the read fails.
        context.dataStore.data.map { it[themeDarkKey] ?: false }.first()
    } catch (_: Exception) { false }

    suspend fun saveDarkTheme(dark: Boolean) {
        try { context.dataStore.edit { it[themeDarkKey] = dark } } catch (_: Exception) {}
    }

    suspend fun saveAppSummary(json: String) {
        try { context.dataStore.edit { it[appSummaryKey] = json } } catch (_: Exception) {}
    }
    suspend fun appSummary(): String? = try {
        context.dataStore.data.map { it[appSummaryKey] }.first()
    } catch (_: Exception) { null }

    suspend fun clear() {
        // Removes every key in the store, including the theme, caches, pending queue and recovery
        // data, not just the login fields.
        context.dataStore.edit { it.clear() }
    }
}
