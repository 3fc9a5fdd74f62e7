/*
 * Passes the tokenKey entry from each Preferences snapshot to the wrapped collector.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AuthStoreTokenCollector(
    private val collector: FlowCollector<String?>,
    private val store: AuthStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null when the key is unset, and emits once per snapshot.
        collector.emit(value[store.tokenKey])
    }
}
