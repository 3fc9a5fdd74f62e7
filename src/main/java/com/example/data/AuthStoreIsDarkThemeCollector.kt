/*
 * Turns each Preferences snapshot into a dark-theme flag for the downstream collector, so a
 * missing or false value emits false.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class AuthStoreIsDarkThemeCollector(private val downstream: FlowCollector<Boolean>, private val store: AuthStore) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.themeDarkKey] == true)
    }
}
