/*
 * Renders a chat-style thread for a guest's password-recovery request and lets the guest add
 * replies or go back to login. The screen reads everything from the view model's UI state: the
 * recovery ticket, the loading and sending flags and the online flag. GuestRecoveryScreen turns
 * the ticket into a flat list of GuestMsg entries, starting with the ticket body and followed by
 * its replies, and shows each one through GuestBubble. It starts a thread load once on entry and
 * scrolls to the newest message whenever the message count changes. Sending and refreshing call
 * back into the view model, and both the back gesture and the bottom button leave through
 * onGoToLogin.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel

@Composable
fun GuestRecoveryScreen(
    viewModel: StudentAppViewModel,
    onGoToLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The system back gesture does the same as the bottom button, so leaving this screen by either
    // path runs the caller's login navigation rather than the default back behaviour.
    BackHandler(onBack = onGoToLogin)

    val c = StudentTheme.colors
    // The lifecycle-aware collection stops reading state while the screen is below the started
    // state, so no state is read while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    val guestRecoveryTicket = uiState.guestRecoveryTicket
    // The list is keyed on the ticket, so it is rebuilt only when the ticket value changes and not
    // on every recomposition, such as each keystroke in the input. When the ticket is null, the
    // result is an empty list.
    val messages = remember(guestRecoveryTicket) {
        buildList {
            // The ticket's own body always comes first and is shown as the guest's message, with
            // the ticket's creation time.
            guestRecoveryTicket?.let { ticket ->
                add(GuestMsg(body = ticket.body, isAdmin = false, time = ticket.displayCreatedAt))
                // Replies keep the order they have in the ticket. Each reply's side depends on
                // isFromAdmin(), and a null replies list adds nothing after the opening message.
                ticket.replies?.forEach { reply ->
                    add(GuestMsg(body = reply.body, isAdmin = reply.isFromAdmin(), time = reply.displayTime))
                }
            }
        }
    }

    // The Unit key means the load runs once each time this composable enters composition, not on
    // every state change. Later loads come only from the refresh button.
    LaunchedEffect(Unit) { viewModel.loadGuestRecoveryThread() }
    // The scroll is keyed on the count, not the content. It runs when a reply is added or the
    // thread first arrives, for example going from 0 to 3 messages scrolls to index 2. A reload
    // that returns the same number of messages does not scroll.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.lastIndex)
    }

    // The background is applied before the inset paddings, so it also fills behind the status and
    // navigation bars. imePadding keeps the input row above the soft keyboard.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(c.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .testTag("guest_recovery_screen"),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.surfaceElevated)
                .border(1.dp, c.border)
                .padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.warning.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.SupportAgent,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = c.warning,
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "پیگیری درخواست بازیابی رمز",
                    color = c.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    "این گفتگو فقط روی همین گوشی قابل مشاهده است",
                    color = c.textMuted,
                    fontSize = 10.sp,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The refresh control is hidden while offline. While a load is running, the button
            // shows a spinner, but tapping it still triggers another load.
            if (uiState.isOnline) {
                IconButton(onClick = { viewModel.loadGuestRecoveryThread() }) {
                    if (uiState.guestRecoveryLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = c.primaryAccent,
                        )
                    } else {
                        Icon(
                            Icons.Filled.Refresh,
                            "به‌روزرسانی",
                            modifier = Modifier.size(20.dp),
                            tint = c.textSecondary,
                        )
                    }
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.warning.copy(alpha = 0.10f))
                .padding(horizontal = 18.dp, vertical = 10.dp),
        ) {
            // The fixed notice tells the guest that support's answer will appear here and that no
            // new password is sent in this thread. An admin resets it after verifying identity by
            // phone.
            Text(
                "پاسخ پشتیبانی هنگام آماده شدن، همین‌جا نمایش داده می‌شود. برای امنیت، رمز جدید در این گفتگو ارسال نمی‌شود؛ پس از تأیید هویت تلفنی، مدیر رمز را بازنشانی می‌کند.",
                color = c.textSecondary,
                fontSize = 11.sp,
                lineHeight = 18.sp,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The offline notice appears in place of the hidden refresh button, between the info
        // banner and the message list.
        if (!uiState.isOnline) {
            Box(modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp)) {
                OfflineNotice()
            }
        }

        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The placeholder item is only added when the list is empty. Its text depends on
            // guestRecoveryLoading, so one slot shows either a fetching message or a not-found
            // message.
            if (messages.isEmpty()) {
                item(key = "empty") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .background(c.surfaceElevated)
                            .border(1.dp, c.border, RoundedCornerShape(18.dp))
                            .padding(28.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (uiState.guestRecoveryLoading) "در حال دریافت گفتگو..." else "گفتگویی یافت نشد.",
                            color = c.textMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            // The index in the key keeps keys unique even when two messages share the same time
            // and body, which would otherwise give duplicate keys. The time and body hash make the
            // key change when content at a position changes.
            itemsIndexed(
                messages,
                key = { i, m -> "$i-${m.time}-${m.body.hashCode()}" },
            ) { _, msg -> GuestBubble(msg) }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.surfaceElevated)
                .border(1.dp, c.border)
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The draft lives only in this composable's remembered state, so it is not saved
                // in the view model and is lost when the screen leaves composition.
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("guest_recovery_input"),
                    placeholder = {
                        Text(
                            "پاسخ یا توضیح خودت را بنویس...",
                            color = c.textMuted,
                            fontSize = 12.sp,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    },
                    maxLines = 4,
                    shape = RoundedCornerShape(18.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = c.background,
                        unfocusedContainerColor = c.background,
                        focusedBorderColor = c.primaryAccent,
                        unfocusedBorderColor = c.border,
                    ),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Sending needs non-blank text and no send already running. The button is disabled
                // while a send is in progress, so a second tap cannot start an overlapping send.
                // Whitespace-only input such as "   " counts as blank and cannot be sent.
                val canSend = input.isNotBlank() && !uiState.guestRecoverySending
                IconButton(
                    onClick = {
                        if (canSend) {
                            // The raw input, including any surrounding spaces, goes to the view
                            // model, and the field is cleared at once. The text is not restored if
                            // the send later fails.
                            viewModel.sendGuestRecoveryReply(input)
                            input = ""
                        }
                    },
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(if (canSend) c.primaryAccent else c.surfaceVariant),
                    enabled = canSend,
                ) {
                    // While sending, the spinner replaces the send icon. The button's disabled
                    // styling comes from canSend, which is false during the whole send.
                    if (uiState.guestRecoverySending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            Icons.AutoMirrored.Filled.Send,
                            "ارسال",
                            modifier = Modifier.size(20.dp),
                            tint = if (canSend) Color.White else c.textMuted,
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // This button calls the same callback as the BackHandler, so both ways out behave the
            // same.
            Button(
                onClick = onGoToLogin,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .testTag("go_to_login_button"),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = c.primaryAccent,
                    contentColor = Color.White,
                ),
            ) {
                Text("بازگشت به ورود")
            }
        }
    }
}

/**
 * Draws one message as a bubble. Admin messages sit at the layout's end edge and the guest's own
 * messages at its start edge, and the colours, sender label and icon follow the same flag. Each
 * bubble is at most 300dp wide.
 */
@Composable
internal fun GuestBubble(msg: GuestMsg) {
    val c = StudentTheme.colors
    val isAdmin = msg.isAdmin
    // Only the top corner on the side the bubble is aligned to is tightened to 4dp: top-start for
    // the guest and top-end for admin. The other three corners stay at 18dp.
    val shape = RoundedCornerShape(
        topStart = if (!isAdmin) 4.dp else 18.dp,
        topEnd = if (isAdmin) 4.dp else 18.dp,
        bottomEnd = 18.dp,
        bottomStart = 18.dp,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isAdmin) Arrangement.End else Arrangement.Start,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(shape)
                .background(
                    if (isAdmin) c.surfaceElevated else c.primaryAccent.copy(alpha = 0.14f),
                )
                .border(
                    1.dp,
                    if (isAdmin) c.border else c.primaryAccent.copy(alpha = 0.35f),
                    shape,
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only admin messages get the support icon before the label. The guest's label is
                // shown alone.
                if (isAdmin) {
                    Icon(
                        Icons.Filled.SupportAgent,
                        null,
                        modifier = Modifier.size(13.dp),
                        tint = c.success,
                    )
                    Spacer(Modifier.width(5.dp))
                }
                // The sender label is fixed text chosen by the flag. It shows a support name for
                // admin messages and a word for the guest's own messages.
                Text(
                    if (isAdmin) "پشتیبانی فوکاس‌فلو" else "شما",
                    color = if (isAdmin) c.success else c.primaryAccent,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(5.dp))
            Text(
                msg.body,
                color = c.textPrimary,
                fontSize = 13.5.sp,
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A blank time drops both the timestamp and its spacer, so the bubble ends right after
            // the body without an empty gap.
            if (msg.time.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    msg.time,
                    color = c.textMuted,
                    fontSize = 9.sp,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
