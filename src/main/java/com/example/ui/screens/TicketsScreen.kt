/*
 * Runs the support-ticket screen on StudentAppViewModel's uiState, switching between a ticket
 * list, an optional new-ticket form above it, and one ticket's chat thread. Local state decides
 * which view shows: activeTicketId picks the thread and composing opens the form. The typed
 * subject, body and reply text also live here. Tickets load once on entry and again on refresh.
 * Sending goes through sendTicket or replyTicket with a callback that clears the fields.
 * TicketThreadRow draws a list entry and TicketChatBubble draws one message.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.TicketItem
import com.example.ui.components.NeonCard
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel

@Composable
fun TicketsScreen(
    viewModel: StudentAppViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = StudentTheme.colors
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Kept as a MutableState object rather than a delegated var, so the holder itself can be
    // handed to TicketsItemLambda below. Null means the list view is shown.
    val activeTicketId = remember { mutableStateOf<Int?>(null) }
    var composing by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var reply by remember { mutableStateOf("") }

    // Keyed on Unit, so tickets load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadTickets() }
    // Back unwinds one layer at a time: an open thread closes first, then the new-ticket form, and
    // only then does onBack leave the screen.
    BackHandler {
        when {
            activeTicketId.value != null -> activeTicketId.value = null
            composing -> composing = false
            else -> onBack()
        }
    }

    // Resolved from the current ticket list on each recomposition. If the chosen id is missing,
    // for example after a reload, active is null and the list view shows again.
    val active = uiState.tickets.find { it.id == activeTicketId.value }
    Column(modifier.fillMaxSize().background(c.background).imePadding().testTag("tickets_screen")) {
        Row(
            Modifier.fillMaxWidth().background(c.surfaceElevated).border(1.dp, c.border).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Unlike system back, this button ignores the form: with no thread open it calls
            // onBack even while composing.
            IconButton(onClick = { if (active != null) activeTicketId.value = null else onBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت", tint = c.textPrimary)
            }
            Text(
                active?.subject ?: "پشتیبانی",
                modifier = Modifier.weight(1f),
                color = c.textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // The refresh and new-ticket actions appear only in the list view.
            if (active == null) {
                IconButton(onClick = { viewModel.loadTickets() }) {
                    // The refresh icon is replaced by a spinner while ticketsLoading is true.
                    if (uiState.ticketsLoading) CircularProgressIndicator(Modifier.size(18.dp), color = c.primaryAccent)
                    else Icon(Icons.Filled.Refresh, "به‌روزرسانی", tint = c.textSecondary)
                }
                // Toggles the form, so a second tap hides it while the typed text stays in state.
                IconButton(onClick = { composing = !composing }, modifier = Modifier.testTag("new_ticket_button")) {
                    Icon(Icons.Filled.Add, "تیکت جدید", tint = c.primaryAccent)
                }
            }
        }

        if (active == null) {
            if (composing) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        subject, { subject = it },
                        modifier = Modifier.fillMaxWidth().testTag("ticket_subject"),
                        label = { Text("موضوع") }, singleLine = true, shape = RoundedCornerShape(12.dp),
                    )
                    OutlinedTextField(
                        body, { body = it },
                        modifier = Modifier.fillMaxWidth().testTag("ticket_body"),
                        label = { Text("متن پیام") }, minLines = 3, shape = RoundedCornerShape(12.dp),
                    )
                    // Sending is enabled only when both fields are non-blank. The trimmed text is
                    // sent, and the callback handed to sendTicket closes the form and clears both
                    // fields.
                    Button(
                        onClick = {
                            viewModel.sendTicket(subject.trim(), body.trim()) { composing = false; subject = ""; body = "" }
                        },
                        enabled = subject.isNotBlank() && body.isNotBlank(),
                        modifier = Modifier.fillMaxWidth().testTag("send_ticket"),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = c.primaryAccent, contentColor = Color.White),
                    ) { Text("ارسال تیکت") }
                }
            }
            val tickets = uiState.tickets
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(16.dp)) {
                // While the list is empty, one placeholder item shows either the loading text or
                // the no-tickets text, depending on ticketsLoading.
                if (tickets.isEmpty()) {
                    item(key = "empty") {
                        Text(
                            if (uiState.ticketsLoading) "در حال دریافت تیکت‌ها..." else "هنوز تیکتی ثبت نکرده‌ای.",
                            color = c.textMuted,
                            modifier = Modifier.fillMaxWidth().padding(24.dp),
                        )
                    }
                }
                // Rows are keyed by ticket id. Each row's content is built from the tickets and
                // the activeTicketId holder.
                items(
                    tickets.size,
                    key = TicketsKeyLambda({ (it as TicketItem).id }, tickets),
                    contentType = TicketsContentTypeLambda(TicketsDefaultContentType, tickets),
                ) { i -> TicketsItemLambda(tickets, activeTicketId)(this, i) }
            }
        } else {
            // The thread starts with the ticket's own body as a non-admin message, followed by its
            // replies in list order; null replies leave just that first message. The list is
            // rebuilt only when active changes, such as when a reload brings a ticket with new
            // replies.
            val messages = remember(active) {
                listOf(TicketChatMsg(active.body, false, active.displayCreatedAt)) +
                    active.replies.orEmpty().map { TicketChatMsg(it.body, it.isFromAdmin(), it.displayTime) }
            }
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys join the index, the time and the body's hash. The index keeps two messages
                // with the same time and body distinct.
                items(
                    messages.size,
                    key = TicketChatKeyLambda({ i, m -> "$i-${(m as TicketChatMsg).time}-${m.body.hashCode()}" }, messages),
                    contentType = TicketChatNullLambda(messages),
                ) { i -> TicketChatItemLambda(messages)(this, i) }
            }
            Row(
                Modifier.fillMaxWidth().background(c.surfaceElevated).border(1.dp, c.border).padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    reply, { reply = it },
                    modifier = Modifier.weight(1f).testTag("ticket_reply_input"),
                    placeholder = { Text("پاسخ خودت را بنویس...", color = c.textMuted) },
                    maxLines = 4, shape = RoundedCornerShape(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                // Sending is blocked for blank text and while a reply is already in flight, which
                // prevents a second send of the same reply.
                val canSend = reply.isNotBlank() && !uiState.ticketReplySending
                // The reply is sent untrimmed, and the field is cleared only through the callback.
                IconButton(
                    onClick = { viewModel.replyTicket(active.id, reply) { reply = "" } },
                    enabled = canSend,
                    modifier = Modifier.testTag("send_reply"),
                ) {
                    Icon(Icons.AutoMirrored.Filled.Send, "ارسال", tint = if (canSend) c.primaryAccent else c.textMuted)
                }
            }
        }
    }
}

/**
 * One ticket in the list, showing its subject, status, reply count and creation time; tapping the
 * card calls onSelect. Only the status "done" is coloured as success, and any other value gets the
 * warning colour. Null replies count as 0.
 */
@Composable
fun TicketThreadRow(ticket: TicketItem, onSelect: () -> Unit, modifier: Modifier = Modifier) {
    val c = StudentTheme.colors
    NeonCard(color = c.primaryAccent, modifier = modifier, glowAlpha = 0.06f, onClick = onSelect, contentPadding = PaddingValues(14.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(ticket.subject, color = c.textPrimary, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    ticket.displayStatus,
                    color = if (ticket.status == "done") c.success else c.warning,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "${faInt(ticket.replies.orEmpty().size)} پاسخ · ${ticket.displayCreatedAt}",
                    color = c.textMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Draws one chat bubble, aligned to End for support messages and to Start for the user's own; both
 * follow the layout direction. The 4 dp corner is the top corner on the bubble's own side, and the
 * other corners are 18 dp. Width is capped at 300 dp, and the time line is omitted when blank.
 */
@Composable
internal fun TicketChatBubble(msg: TicketChatMsg) {
    val c = StudentTheme.colors
    val shape = RoundedCornerShape(
        topStart = if (!msg.isAdmin) 4.dp else 18.dp,
        topEnd = if (msg.isAdmin) 4.dp else 18.dp,
        bottomEnd = 18.dp,
        bottomStart = 18.dp,
    )
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (msg.isAdmin) Arrangement.End else Arrangement.Start) {
        Box(
            Modifier.widthIn(max = 300.dp)
                .clip(shape)
                .background(if (msg.isAdmin) c.surfaceElevated else c.primaryAccent.copy(alpha = 0.14f))
                .border(1.dp, if (msg.isAdmin) c.border else c.primaryAccent.copy(alpha = 0.35f), shape)
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Column {
                Text(
                    if (msg.isAdmin) "پشتیبانی" else "شما",
                    color = if (msg.isAdmin) c.success else c.primaryAccent,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(4.dp))
                Text(msg.body, color = c.textPrimary, style = MaterialTheme.typography.bodyMedium)
                if (msg.time.isNotBlank()) Text(msg.time, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
