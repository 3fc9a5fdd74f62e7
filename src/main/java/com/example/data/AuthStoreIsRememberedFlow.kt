/*
 * Exposes the remember-me state as a Boolean flow: each collect call subscribes to the source and
 * maps its snapshots through AuthStoreIsRememberedCollector.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStoreIsRememberedFlow(private val source: Flow<Preferences>, private val store: AuthStore) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(AuthStoreIsRememberedCollector(collector, store))
    }
}
