/*
 * Exposes the aboutCacheKey value as a String? flow, and each collect collects the Preferences
 * source through a fresh AboutCacheCollector around the caller's collector.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AboutCacheFlow(
    private val flow: Flow<Preferences>,
    private val store: AuthStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(AboutCacheCollector(collector, store))
    }
}
