package com.example.ui.screens

import android.content.Context
import com.example.viewmodel.StudentAppViewModel

class ProfileScreenTimeSync(
    private val viewModel: StudentAppViewModel,
    private val context: Context
) {
    suspend fun execute() {
        try {
            // Any Exception from the sync is swallowed, and the caller gets no error; the
            // application context is passed rather than the given one.
            viewModel.syncScreenTime(context.applicationContext)
        } catch (_: Exception) {}
    }
}
