/*
 * Exposes forgotNotifyKey as a Boolean flow, and each collect collects the Preferences source
 * through a ForgotNotifyCollector, giving one emission per upstream snapshot.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ForgotNotifyFlow(
    private val flow: Flow<Preferences>,
    private val store: AuthStore
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ForgotNotifyCollector(collector, store))
    }
}
