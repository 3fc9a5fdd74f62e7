/*
 * Turns a Preferences flow into a nullable String flow, one value per source emission, with
 * repeats not filtered, by using AuthStorePhoneCollector.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStorePhoneFlow(private val source: Flow<Preferences>, private val store: AuthStore) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AuthStorePhoneCollector(collector, store))
    }
}
