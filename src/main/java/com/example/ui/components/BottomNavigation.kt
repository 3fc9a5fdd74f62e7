/*
 * Draws the app's bottom tab bar from the current tab and reports taps back through a callback; it
 * holds no tab state of its own. StudentBottomNavigation lays out five entries in a fixed order
 * and passes each one a selected flag computed from currentTab. Four entries share NavigationItem,
 * which animates its colours. The centre entry uses FocusNavigationItem, a larger circular button
 * whose colours switch without animation. Both item composables read colours from StudentTheme and
 * disable the ripple, so the colour changes are the only visual press feedback.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.AppTab

/**
 * The bar is stateless: the caller must store the tab passed to onTabSelected and feed it back as
 * currentTab, or the highlight never moves. A tap on the tab that is already selected still calls
 * onTabSelected.
 */
@Composable
fun StudentBottomNavigation(
    currentTab: AppTab,
    onTabSelected: (AppTab) -> Unit,
    modifier: Modifier = Modifier
) {
    val c = StudentTheme.colors

    // The same top-rounded shape is given to both the border and the Surface so the 1dp outline
    // follows the 24dp top corners. The bottom corners stay square.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = c.border.copy(alpha = 0.80f),
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
            ),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        color = c.surfaceElevated,
        contentColor = c.textPrimary,
        tonalElevation = 0.dp,
        shadowElevation = 8.dp
    ) {
        // navigationBarsPadding sits inside the Surface, so the surface colour extends behind the
        // system navigation bar while the items stay above it. SpaceAround gives each of the five
        // items equal space on both sides.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            NavigationItem(
                label = "خانه",
                selected = currentTab == AppTab.HOME,
                filledIcon = Icons.Filled.Home,
                outlinedIcon = Icons.Outlined.Home,
                onClick = { onTabSelected(AppTab.HOME) },
                testTag = "nav_home"
            )
            NavigationItem(
                label = "مطالعه",
                selected = currentTab == AppTab.STUDY,
                filledIcon = Icons.Filled.MenuBook,
                outlinedIcon = Icons.Outlined.MenuBook,
                onClick = { onTabSelected(AppTab.STUDY) },
                testTag = "nav_study"
            )
            // The focus entry is third of five, which places it in the centre. It takes no icon
            // parameters because FocusNavigationItem always uses the Timer icons.
            FocusNavigationItem(
                label = "تمرکز",
                selected = currentTab == AppTab.FOCUS,
                onClick = { onTabSelected(AppTab.FOCUS) },
                testTag = "nav_focus"
            )
            NavigationItem(
                label = "جامعه",
                selected = currentTab == AppTab.COMMUNITY,
                filledIcon = Icons.Filled.Groups,
                outlinedIcon = Icons.Outlined.Groups,
                onClick = { onTabSelected(AppTab.COMMUNITY) },
                testTag = "nav_community"
            )
            NavigationItem(
                label = "پروفایل",
                selected = currentTab == AppTab.PROFILE,
                filledIcon = Icons.Filled.Person,
                outlinedIcon = Icons.Outlined.Person,
                onClick = { onTabSelected(AppTab.PROFILE) },
                testTag = "nav_profile"
            )
        }
    }
}

/**
 * Shows the filled icon when selected and the outlined icon otherwise. Colour changes animate over
 * 250 ms rather than switching at once.
 */
@Composable
private fun NavigationItem(
    label: String,
    selected: Boolean,
    filledIcon: ImageVector,
    outlinedIcon: ImageVector,
    onClick: () -> Unit,
    testTag: String
) {
    val c = StudentTheme.colors
    // One animated value tints both the icon and the label, so the two fade together.
    val iconColor by animateColorAsState(
        targetValue = if (selected) c.primaryAccent else c.textMuted,
        animationSpec = tween(250),
        label = "navIconColor"
    )
    // Selected fades to accent at 12% alpha behind the icon. Unselected fades to fully
    // transparent, so the pill is only visible on the selected item.
    val bgColor by animateColorAsState(
        targetValue = if (selected) c.primaryAccent.copy(alpha = 0.12f) else Color.Transparent,
        animationSpec = tween(250),
        label = "navBgColor"
    )
    // remember keeps the same interaction source across recompositions. Passing indication = null
    // removes the ripple, so a press shows no effect beyond the colour animation.
    val source = remember { MutableInteractionSource() }
    // Padding is applied after clickable, so the padded area also responds to taps. testTag is
    // applied last and marks the whole column for UI tests.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .testTag(testTag),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(bgColor)
                .padding(horizontal = 14.dp, vertical = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = if (selected) filledIcon else outlinedIcon,
                contentDescription = label,
                modifier = Modifier.size(22.dp),
                tint = iconColor
            )
        }
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = label,
            color = iconColor,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Unlike NavigationItem, every colour here switches instantly on selection because none of it is
 * animated.
 */
@Composable
private fun FocusNavigationItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    testTag: String
) {
    val c = StudentTheme.colors
    val source = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .clickable(
                interactionSource = source,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 6.dp, vertical = 2.dp)
            .testTag(testTag),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Border comes after clip and background, so the ring is drawn on top of the circular
        // fill. When selected, a 2dp surface-coloured ring sits on a solid accent fill. When
        // unselected, a 1dp ring at 35% alpha sits on a 15% alpha fill.
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(if (selected) c.primaryAccent else c.primaryAccent.copy(alpha = 0.15f))
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) c.surface else c.primaryAccent.copy(alpha = 0.35f),
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // White gives contrast against the solid accent fill when selected. When unselected,
            // the icon is tinted accent on the pale fill.
            Icon(
                imageVector = if (selected) Icons.Filled.Timer else Icons.Outlined.Timer,
                contentDescription = label,
                modifier = Modifier.size(24.dp),
                tint = if (selected) Color.White else c.primaryAccent
            )
        }
        Spacer(modifier = Modifier.height(3.dp))
        // When unselected, this label uses textSecondary and Medium weight, while the other items
        // use textMuted and Normal weight, so it stays slightly more prominent than its
        // neighbours.
        Text(
            text = label,
            color = if (selected) c.primaryAccent else c.textSecondary,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
