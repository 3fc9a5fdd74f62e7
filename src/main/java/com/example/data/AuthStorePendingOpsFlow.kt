/*
 * Each collect call subscribes to the source Preferences flow and passes its pendingOpsKey value
 * to the caller through AuthStorePendingOpsCollector, once per emission.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStorePendingOpsFlow(private val source: Flow<Preferences>, private val store: AuthStore) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AuthStorePendingOpsCollector(collector, store))
    }
}
