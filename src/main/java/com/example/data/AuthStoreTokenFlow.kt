/*
 * Turns a Preferences flow into a cold String? flow of the stored tokenKey value.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AuthStoreTokenFlow(
    private val upstream: Flow<Preferences>,
    private val store: AuthStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect starts a new upstream collection through a fresh wrapper, so no state is
        // kept between collections.
        upstream.collect(AuthStoreTokenCollector(collector, store))
    }
}
