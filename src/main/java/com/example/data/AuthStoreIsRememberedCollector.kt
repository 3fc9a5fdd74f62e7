package com.example.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStoreIsRememberedCollector(private val downstream: FlowCollector<Boolean>, private val store: AuthStore) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Remembered only when the flag is set and a non-blank token is stored
        val token = value[store.tokenKey]
        // A missing remember flag counts as unset, so it always yields false, whatever token is
        // stored.
        val remembered = if (value[store.rememberKey] == true) {
            // A token that is empty or only whitespace gives false even when the flag is set.
            token != null && token.isBlank().not()
        } else {
            false
        }
        downstream.emit(remembered)
    }
}
