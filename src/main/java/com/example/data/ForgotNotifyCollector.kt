/*
 * Reduces each Preferences snapshot to a non-null Boolean for the wrapped collector, which
 * receives true only when forgotNotifyKey holds true.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ForgotNotifyCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: AuthStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as false
        collector.emit(value[store.forgotNotifyKey] == true)
    }
}
