/*
 * For each Preferences snapshot, emits the string under store.dashboardCacheKey to the wrapped
 * collector, or null when the key has no stored value.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DashboardJsonCollector(
    private val collector: FlowCollector<String?>,
    private val store: AuthStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.dashboardCacheKey])
    }
}
