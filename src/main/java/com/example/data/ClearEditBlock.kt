/*
 * Edit step that removes every entry from the mutable preferences it receives.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearEditBlock {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences.clear()
    }
}
