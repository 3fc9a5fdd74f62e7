/*
 * Forwards the value under nameKey from each Preferences snapshot downstream, emitting null while
 * that key is absent.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStoreNameCollector(private val downstream: FlowCollector<String?>, private val store: AuthStore) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.nameKey])
    }
}
