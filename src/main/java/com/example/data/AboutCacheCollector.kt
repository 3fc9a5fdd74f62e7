/*
 * Forwards only the value stored under store.aboutCacheKey from each Preferences snapshot to the
 * wrapped collector, emitting null when that key is absent.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AboutCacheCollector(
    private val collector: FlowCollector<String?>,
    private val store: AuthStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.aboutCacheKey])
    }
}
