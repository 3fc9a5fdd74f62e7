/*
 * Turns a Preferences flow into a nullable String flow by collecting the source through
 * AuthStoreNameCollector on each collect call.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStoreNameFlow(private val source: Flow<Preferences>, private val store: AuthStore) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AuthStoreNameCollector(collector, store))
    }
}
