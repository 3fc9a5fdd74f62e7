/*
 * Emits the raw String under pendingOpsKey for every Preferences snapshot, or null when nothing is
 * stored, without parsing it here.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStorePendingOpsCollector(private val downstream: FlowCollector<String?>, private val store: AuthStore) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.pendingOpsKey])
    }
}
