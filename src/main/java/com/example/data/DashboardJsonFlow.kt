/*
 * Each collect collects the Preferences source through a DashboardJsonCollector, so every upstream
 * snapshot yields one emission, even when only other keys changed.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DashboardJsonFlow(
    private val flow: Flow<Preferences>,
    private val store: AuthStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(DashboardJsonCollector(collector, store))
    }
}
