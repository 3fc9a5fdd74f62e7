/*
 * Passes the value under phoneKey from each Preferences snapshot to the downstream collector, or
 * null if it is unset.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStorePhoneCollector(private val downstream: FlowCollector<String?>, private val store: AuthStore) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.phoneKey])
    }
}
