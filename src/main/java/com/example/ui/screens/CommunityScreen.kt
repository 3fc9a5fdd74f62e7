/*
 * Shows a student community feed that loads posts through the shared view model, lists them as
 * cards with a like toggle, and lets the user write and send a new post. CommunityScreen reads one
 * lifecycle-aware UI state, asks for a load once on entry, and hands like taps and sends back to
 * the view model without changing any post locally. The list decides among a spinner, an empty
 * message and the post cards from two fields, the loading flag and the post list.
 * CommunityPostCard only renders one post and raises a callback, so liked state and counts always
 * come from the view model's state.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.CommunityPostDto
import com.example.ui.components.NeonCard
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel

/**
 * CommunityScreen — a student feed where peers can share posts and like them.
 *
 *   • Header: bold title + groups icon.
 *   • Posts: NeonCard with rounded 22dp corners, gradient avatar initial, timestamp
 *     caption, content, and a like button (filled heart in danger color when liked,
 *     outlined otherwise).
 *   • Composer: a rounded outlined input + accent send button with loading state.
 *   • A 76dp spacer at the bottom.
 */
@Composable
fun CommunityScreen(
    viewModel: StudentAppViewModel,
    modifier: Modifier = Modifier,
) {
    // Theme colors are read once per composition and shared by the header, list and composer, so a
    // theme change recolors every part together.
    val colors = StudentTheme.colors
    // Collecting with the lifecycle stops updates while the screen is below STARTED; every state
    // field read below triggers recomposition when the view model emits a new state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The draft text is held only in this composable; remember keeps it across recompositions but
    // not across a configuration change or leaving the screen.
    var input by remember { mutableStateOf("") }

    // Keying on Unit runs the load once each time the screen enters composition, not on every
    // recomposition or state change.
    LaunchedEffect(Unit) { viewModel.loadCommunity() }

    // The column stacks header, list, composer and a bottom gap; because the list takes
    // weight(1f), it absorbs all leftover height and the composer stays pinned under it however
    // many posts there are.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .testTag("community_screen"),
    ) {
        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title and subtitle stack on the left while SpaceBetween pushes the icon tile to
            // the far edge.
            Column {
                Text(
                    text = "جامعه دانش‌آموزی",
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "گفتگو و پیشرفت هم‌دوره‌ای‌ها",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A fixed 42dp tile with 12dp corners gives the icon an elevated background
            // independent of text height.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.surfaceElevated),
                contentAlignment = Alignment.Center,
            ) {
                // The null content description makes accessibility services skip this purely
                // decorative icon.
                Icon(
                    imageVector = Icons.Filled.Groups,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = colors.primaryAccent,
                )
            }
        }

        // This gap separates the header from the list's own 8dp top content padding.
        Spacer(Modifier.height(12.dp))

        // ── Post list ─────────────────────────────────────────────────────────
        LazyColumn(
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 12.dp),
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // The spinner appears only when nothing is on screen yet; a reload with posts already
            // present keeps the old cards visible and shows no spinner.
            if (state.communityLoading && state.communityPosts.isEmpty()) {
                item(key = "loading") {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = colors.primaryAccent)
                    }
                }
            }

            // The empty message needs loading to be finished, so it never flashes during the first
            // load. With loading true and no posts only the spinner shows, with loading false and
            // no posts only this text shows, and with any posts neither item appears.
            if (!state.communityLoading && state.communityPosts.isEmpty()) {
                item(key = "empty") {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "هنوز پستی ثبت نشده — اولین نفر باش!",
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }

            // Key: prefer the server id (non-blank), fall back to a content hash with the post's
            // place, so two id-less posts with the same text keep distinct keys.
            itemsIndexed(
                items = state.communityPosts,
                key = { index, post -> post.getStringId().ifBlank { "${post.getContent().hashCode()}#$index" } },
            ) { _, post ->
                CommunityPostCard(
                    dto = post,
                    onLike = { viewModel.togglePostLike(post.getStringId()) },
                )
            }
        }

        // ── Composer ──────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.background)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the field fill whatever width the 10dp spacer and 52dp button leave;
            // with maxLines = 3 it grows to three lines and then scrolls inside.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier
                    .weight(1f)
                    .testTag("community_input"),
                maxLines = 3,
                shape = RoundedCornerShape(20.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = colors.surfaceElevated,
                    unfocusedContainerColor = colors.surfaceElevated,
                    focusedBorderColor = colors.primaryAccent,
                    unfocusedBorderColor = colors.border,
                ),
                placeholder = {
                    Text(
                        text = "پیامت را بنویس...",
                        color = colors.textMuted,
                        fontSize = 13.sp,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
            )
            Spacer(Modifier.width(10.dp))
            // Sending needs non-whitespace text and no send in flight: "  " gives false, "hi"
            // while communitySending is true gives false, and "hi" otherwise gives true, which
            // also blocks double taps during a send.
            val canSend = input.isNotBlank() && !state.communitySending
            // The handler passes the text as typed, untrimmed, and clears the field right after
            // the call, so the draft is gone before the view model reports any result.
            Button(
                onClick = {
                    viewModel.sendCommunityPost(input)
                    input = ""
                },
                modifier = Modifier
                    .size(52.dp)
                    .testTag("community_send_button"),
                enabled = canSend,
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.primaryAccent,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(0.dp),
            ) {
                // While a send is in flight the icon is swapped for a small white spinner sized
                // like the icon, and canSend keeps the button disabled meanwhile.
                if (state.communitySending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Filled.Send,
                        contentDescription = "ارسال",
                        modifier = Modifier.size(22.dp),
                    )
                }
            }
        }

        // A fixed 76dp gap below the composer keeps it that far above the bottom edge of this
        // column.
        Spacer(Modifier.height(76.dp))
    }
}

/**
 * Individual community post card.
 *
 * Structure:
 *   1. Author row: gradient avatar initial + author name (bold) + timestamp caption.
 *   2. Post content (body text).
 *   3. Like row: heart (filled in danger color when liked, outlined otherwise) + like count.
 */
@Composable
internal fun CommunityPostCard(
    dto: CommunityPostDto,
    onLike: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card reads the same theme colors as the screen so accents and text match the feed.
    val colors = StudentTheme.colors
    // likedByMe is read once and drives the heart shape, its tint and the count color, so all
    // three always agree for one post.
    val likedByMe = dto.getLikedByMe()
    // The test tag is built from the post id, so each card with an id gets its own tag, while a
    // card whose id is blank gets plain "post_".
    NeonCard(
        colors.primaryAccent,
        modifier.testTag("post_${dto.getStringId()}"),
        22.dp,
        0.1f,
        contentPadding = PaddingValues(18.dp),
    ) {
        // The column holds the author row, the content and the like row with fixed spacers between
        // them.
        Column {
            // ── Author row ────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Gradient avatar circle with author initial
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    colors.primaryAccent.copy(alpha = 0.85f),
                                    colors.secondaryAccent.copy(alpha = 0.85f),
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The avatar shows the first UTF-16 character of the author: "Sara" gives "S",
                    // while an empty name or one starting with a space gives a blank result, which
                    // ifBlank replaces with the placeholder mark.
                    val initial = dto.getAuthor().take(1).ifBlank { "؟" }
                    Text(
                        text = initial,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // Name and optional time caption stack beside the avatar and are centered against
                // it by the row's vertical alignment.
                Column {
                    Text(
                        text = dto.getAuthor(),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // A blank time label drops both the 1dp spacer and the caption, so the author
                    // name sits alone, centered against the avatar.
                    if (dto.getTimeLabel().isNotBlank()) {
                        Spacer(Modifier.height(1.dp))
                        Text(
                            text = dto.getTimeLabel(),
                            color = colors.textMuted,
                            fontSize = 10.sp,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

            // Fixed gaps of 12dp above and 14dp below the content set the card's vertical rhythm.
            Spacer(Modifier.height(12.dp))

            // ── Content ───────────────────────────────────────────────────────
            Text(
                text = dto.getContent(),
                color = colors.textPrimary,
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(14.dp))

            // ── Like row ──────────────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = onLike)
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole like row is the click target through clickable with onLike, clipped to
                // 12dp corners so the ripple stays rounded; the heart only mirrors likedByMe and
                // changes once the view model emits updated state.
                Icon(
                    imageVector = if (likedByMe) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "پسندیدن",
                    modifier = Modifier.size(17.dp),
                    tint = if (likedByMe) colors.danger else colors.textMuted,
                )
                Spacer(Modifier.width(6.dp))
                // The count is shown as the raw number, with no abbreviation, so 1200 appears as
                // "1200", and it turns the danger color together with the heart when liked.
                Text(
                    text = dto.getLikeCount().toString(),
                    color = if (likedByMe) colors.danger else colors.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
