/*
 * Passes the Int stored under recoveryTicketIdKey from each Preferences snapshot to the wrapped
 * collector.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AuthStoreRecoveryTicketIdCollector(
    private val collector: FlowCollector<Int?>,
    private val store: AuthStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null when no id is stored, and emits on every snapshot even if the id is
        // unchanged.
        collector.emit(value[store.recoveryTicketIdKey])
    }
}
