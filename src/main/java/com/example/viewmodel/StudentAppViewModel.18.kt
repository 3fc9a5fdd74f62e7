package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.model.SubjectType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {
    private var timerJob: Job? = null

    fun startFocus(subject: SubjectType, durationMinutes: Int, autoBreak: Boolean = true, dnd: Boolean = true) {
        timerJob?.cancel()
        _uiState.update { state ->
            state.copy(
                focusState = state.focusState.copy(
                    isRunning = true,
                    isPaused = false,
                    plannedMinutes = durationMinutes,
                    remainingSeconds = durationMinutes * 60,
                    selectedSubject = subject,
                    autoBreakEnabled = autoBreak,
                    dndEnabled = dnd,
                    isOnBreak = false
                ),
                currentScreen = SubScreen.ActiveFocus,
                breakSecondsRemaining = 0
            )
        }
        startTimerCountdown()
    }

    fun togglePauseFocus() {
        _uiState.update { state ->
            state.copy(
                focusState = state.focusState.copy(
                    isPaused = !state.focusState.isPaused
                )
            )
        }
    }

    /**
     * Keeps both fields in step: 25 minutes with 90 s left becomes 30 minutes with 390 s.
     */
    fun addFiveMinutesToFocus() {
        _uiState.update { state ->
            state.copy(
                focusState = state.focusState.copy(
                    plannedMinutes = state.focusState.plannedMinutes + 5,
                    remainingSeconds = state.focusState.remainingSeconds + (5 * 60)
                )
            )
        }
    }

    private fun startTimerCountdown() {
        // Only one countdown may run, or each live job would subtract a second per tick.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                val currentFocus = _uiState.value.focusState
                // A pause keeps this job alive; it still wakes each second but skips the tick
                // until unpaused.
                if (currentFocus.isRunning && !currentFocus.isPaused) {
                    // Ends on the tick that would reach zero: with 1 second left, endFocus runs
                    // instead of a decrement, so this loop never writes 0.
                    if (currentFocus.remainingSeconds > 1) {
                        _uiState.update { state ->
                            state.copy(
                                focusState = state.focusState.copy(
                                    remainingSeconds = state.focusState.remainingSeconds - 1
                                )
                            )
                        }
                    } else {
                        // timer completed
                        endFocus(completed = true)
                        // Leaving the loop makes endFocus run once.
                        break
                    }
                }
            }
        }
    }

}
