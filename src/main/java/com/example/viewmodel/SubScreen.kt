/*
 * Lists the sub-screens that can be opened. Each is a singleton except subject details, whose
 * instances compare equal when their subject ids match.
 */
package com.example.viewmodel

// --- Sub Screen Type ---
sealed interface SubScreen {
    data object Tickets : SubScreen
    data class SubjectDetails(val subjectId: String) : SubScreen
    data object FocusInsights : SubScreen
    data object DayDetails : SubScreen
    data object ScreenTimeDetails : SubScreen
    data object HealthDetails : SubScreen
    data object StudyOverview : SubScreen
    data object About : SubScreen
    data object ActiveFocus : SubScreen
}
