/*
 * Renders a modal bottom sheet that shows one Jalali month as a seven-column grid and reports a
 * tapped day as a gregorian yyyy-MM-dd string. The selected date sets the starting Jalali year and
 * month through gregorianToJalali. After that, only the arrow buttons change that year and month
 * state, and each change rebuilds the day cells. Each cell converts its Jalali day back to
 * gregorian, so the checks for selection, today and availableDates all compare gregorian strings.
 * faDayLabel on the month's first day sets how many blank cells come before it, and days after
 * today cannot be tapped.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.faDayLabel
import com.example.ui.faInt
import com.example.ui.faTodayYmd
import com.example.ui.gregorianToJalali
import com.example.ui.jalaliMonthLength
import com.example.ui.jalaliMonths
import com.example.ui.jalaliToGregorian
import com.example.ui.theme.StudentTheme

/**
 * Persian calendar picker as a bottom sheet. Shows one Jalali month at a time with
 * Shamsi month + year navigation. Days listed in [availableDates] are marked with a small
 * green dot; future days (after today) are disabled; tapping a day picks it.
 *
 * [availableDates] is a set of gregorian `yyyy-MM-dd` strings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JalaliCalendarSheet(
    selectedYmd: String,
    availableDates: Set<String>,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    val colors = StudentTheme.colors

    // Initialize the visible Jalali month from the currently-selected date (today if blank or invalid).
    val initJalali = remember(selectedYmd) {
        // Any malformed selectedYmd falls back to today. This covers too few parts (an
        // IndexOutOfBounds on parts[1] or parts[2]) and non-numeric parts (a NumberFormatException).
        try {
            // The string is split on "-" and read as gregorian year, month and day in that order
            // before conversion to Jalali.
            val parts = (if (selectedYmd.isBlank()) faTodayYmd() else selectedYmd).split("-")
            gregorianToJalali(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        } catch (_: Exception) {
            // The fallback parses today's string the same way and has no second catch, so it
            // depends on faTodayYmd giving three numeric parts.
            val parts = faTodayYmd().split("-")
            gregorianToJalali(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        }
    }
    // Seeded from initJalali on first composition only; after that, only the arrow buttons change
    // year and month.
    var year by remember { mutableIntStateOf(initJalali.first) }
    var month by remember { mutableIntStateOf(initJalali.second) }
    // Captured once, so the today highlight and the future-day cutoff stay fixed for as long as
    // this composable stays composed.
    val todayYmd = remember { faTodayYmd() }

    // Header letters follow the same order as the columns that the faDayLabel mapping below
    // assigns, seven entries to match GridCells.Fixed(7).
    val weekdayShort = listOf("ش", "ی", "د", "س", "چ", "پ", "ج")

    // Number of blank cells before the 1st, and the day cells of the visible month.
    val cells = remember(year, month) {
        // len is the day count of the visible Jalali month and bounds the loop below; the cells
        // are recomputed only when year or month changes.
        val len = jalaliMonthLength(year, month)
        val firstG = jalaliToGregorian(year, month, 1)
        // The month's first day is converted to gregorian and formatted like the cell keys, so
        // faDayLabel receives the same yyyy-MM-dd shape.
        val firstYmd = "%04d-%02d-%02d".format(firstG.first, firstG.second, firstG.third)
        // Column of the 1st: "شنبه" at column 0 ... anything unmatched at column 6.
        val firstColIndex = when (faDayLabel(firstYmd)) {
            "شنبه" -> 0; "یکشنبه" -> 1; "دوشنبه" -> 2; "سه‌شنبه" -> 3
            "چهارشنبه" -> 4; "پنجشنبه" -> 5
            else -> 6
        }
        val list = mutableListOf<CalendarDay>()
        for (d in 1..len) {
            // Each Jalali day is converted back to gregorian and zero-padded, the form that
            // selectedYmd, todayYmd and availableDates are compared against.
            val ymd = jalaliToGregorian(year, month, d).let {
                "%04d-%02d-%02d".format(it.first, it.second, it.third)
            }
            // isFuture is a plain string comparison; for zero-padded yyyy-MM-dd strings, text
            // order equals date order, so month "09" sorts before "10", where an unpadded "9"
            // would sort after it.
            list.add(CalendarDay(d, ymd, isToday = ymd == todayYmd, hasData = ymd in availableDates, isFuture = ymd > todayYmd))
        }
        // first is the count of blank leading cells (0 to 6), second is the list of day cells in
        // order.
        firstColIndex to list
    }

    // skipPartiallyExpanded opens the sheet straight to full height; picking a day only calls
    // onPick, so closing the sheet after a pick is left to the caller.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = colors.surfaceElevated,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp)) {
            // Header: month-nav arrows + month/year title
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Previous month: month 1 wraps to month 12 of the year before, so year Y month 1
                // becomes year Y-1 month 12.
                IconButton(
                    onClick = { if (month == 1) { month = 12; year -= 1 } else month -= 1 },
                    modifier = Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(colors.surfaceVariant),
                ) {
                    // AutoMirrored icons flip under a right-to-left layout direction, so the
                    // arrow's visual direction follows the layout.
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "ماه قبل", tint = colors.textPrimary)
                }
                // month is 1-based while jalaliMonths is indexed from 0, hence month-1; the year
                // is passed through faInt.
                Text(
                    text = "${jalaliMonths[month-1]} ${faInt(year)}",
                    color = colors.textPrimary, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                // Next month: month 12 wraps to month 1 and the year goes up by one.
                IconButton(
                    onClick = { if (month == 12) { month = 1; year += 1 } else month += 1 },
                    modifier = Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(colors.surfaceVariant),
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "ماه بعد", tint = colors.textPrimary)
                }
            }
            Spacer(Modifier.height(12.dp))

            // Weekday header
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                weekdayShort.forEach { d ->
                    Text(
                        text = d, color = colors.textMuted, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            Spacer(Modifier.height(6.dp))

            // Day grid: 7 columns, not user-scrollable.
            LazyVerticalGrid(
                columns = GridCells.Fixed(7),
                modifier = Modifier.fillMaxWidth().heightIn(max = 380.dp),
                userScrollEnabled = false,
            ) {
                // Empty leading cells (so the 1st lands on the right weekday).
                items((0 until cells.first).toList()) {
                    // Blank cells are 44dp, while day cells add 2dp padding on each side for 48dp.
                    Box(modifier = Modifier.size(44.dp))
                }
                // ymd keys are unique within a month. Six blanks plus a 31-day month make 37
                // cells, which is 6 rows of 48dp, or 288dp, under the 380dp cap, so the disabled
                // scrolling hides nothing.
                items(cells.second, key = { it.ymd }) { day ->
                    val isSelected = day.ymd == selectedYmd
                    // Selection is checked before today, so a selected today gets the solid accent
                    // fill rather than the 0.14 alpha tint.
                    val bgColor = when {
                        isSelected -> colors.primaryAccent
                        day.isToday -> colors.primaryAccent.copy(alpha = 0.14f)
                        else -> Color.Transparent
                    }
                    // The outline marks today only when it is not also the selected day, which
                    // already has the solid fill.
                    val borderMod = if (day.isToday && !isSelected) {
                        Modifier.border(1.dp, colors.primaryAccent, CircleShape)
                    } else Modifier
                    // clip comes before background so the fill is circular; future days get
                    // clickable(enabled = false), so taps on them never reach onPick.
                    Box(
                        modifier = Modifier
                            .padding(2.dp)
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(bgColor)
                            .then(borderMod)
                            .clickable(enabled = !day.isFuture) { onPick(day.ymd) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // Selection is checked first, so a selected future day still shows white
                        // text on the accent fill instead of the faded muted color.
                        val labelColor = when {
                            isSelected -> Color.White
                            day.isFuture -> colors.textMuted.copy(alpha = 0.4f)
                            else -> colors.textPrimary
                        }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = faInt(day.day),
                                color = labelColor,
                                fontWeight = if (isSelected || day.isToday) FontWeight.Bold else FontWeight.Normal,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The green data dot is hidden on the selected day even when that day
                            // is in availableDates.
                            if (day.hasData && !isSelected) {
                                Box(
                                    modifier = Modifier
                                        .padding(top = 1.dp)
                                        .size(4.dp)
                                        .clip(CircleShape)
                                        .background(colors.success),
                                )
                            } else if (isSelected) {
                                // A fully transparent 4dp check takes the dot's place on the
                                // selected day, keeping a small space below its number.
                                Icon(
                                    Icons.Filled.Check, null,
                                    tint = Color.White.copy(alpha = 0f),
                                    modifier = Modifier.size(4.dp),
                                )
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Legend
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // Uses the same colors.success as the 4dp day dots, drawn at 6dp for the legend
                // swatch.
                Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(colors.success))
                Spacer(Modifier.width(6.dp))
                Text("روزهایی که داده‌ی ثبت‌شده دارند", color = colors.textMuted, style = MaterialTheme.typography.labelSmall, fontSize = 11.sp)
            }
        }
    }
}
