/*
 * Defines the fixed set of study subjects, each pairing a full title and shorter label with an
 * accent color taken from theme constants.
 */
package com.example.model

import androidx.compose.ui.graphics.Color
import com.example.ui.theme.biologyGreen
import com.example.ui.theme.blueElectric
import com.example.ui.theme.chemistryRed
import com.example.ui.theme.englishCyan
import com.example.ui.theme.konkurOrange
import com.example.ui.theme.literatureAmber
import com.example.ui.theme.mathBlue
import com.example.ui.theme.physicsViolet
import com.example.ui.theme.programmingIndigo

/**
 * Declaration order sets ordinal and values() order, so reordering entries changes any listing
 * built by iteration.
 */
enum class SubjectType(
    val title: String,
    val shortName: String,
    val accentColor: Color
) {
    MATH("ریاضی", "ریاضی", mathBlue),
    PHYSICS("فیزیک", "فیزیک", physicsViolet),
    BIOLOGY("زیست\u200cشناسی", "زیست", biologyGreen),
    CHEMISTRY("شیمی", "شیمی", chemistryRed),
    LITERATURE("ادبیات", "ادبیات", literatureAmber),
    ENGLISH("انگلیسی", "انگلیسی", englishCyan),
    PROGRAMMING("برنامه\u200cنویسی", "کد", programmingIndigo),
    KONKUR("کنکور و آزمون", "کنکور", konkurOrange),
    /**
     * OTHER uses blueElectric, the only imported color not named after a subject.
     */
    OTHER("سایر مباحث", "سایر", blueElectric)
}
