/*
 * Renders the phone-first sign-in screen and passes each button or card press to
 * StudentAppViewModel. The view model's uiState is collected as Compose state and decides what
 * appears: phoneChecked picks one of three form steps, hasRecoveryConversation adds a recovery
 * card, and authLoading, authError and isOnline adjust the form. Typed phone, name and password
 * live in local remembered state and reach the view model only as arguments when a button is
 * pressed. A typical path is checkPhone, then either register or login, with resetPhoneCheck
 * returning to the phone step.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.components.HaloBox
import com.example.ui.components.NeonCard
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel

/**
 * The caller's modifier is applied to the outer LazyColumn before the screen's own fill,
 * background and test tag, so callers can add constraints or padding from outside.
 */
@Composable
fun LoginScreen(
    viewModel: StudentAppViewModel,
    modifier: Modifier = Modifier,
) {
    val colors = StudentTheme.colors
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value, and every read of uiState below recomposes when that state
    // changes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The phone field is seeded from uiState.phone only on first composition; because remember has
    // no key, later changes to uiState.phone do not overwrite what the user typed. Plain remember
    // keeps these values across recomposition but not across a configuration change, after which
    // the phone is seeded again and name and password start empty.
    var phone by remember { mutableStateOf(uiState.phone) }
    // name is used only by the registration step and is passed to register on submit;
    // resetPhoneCheck does not clear it, so coming back to that step shows the earlier text.
    var name by remember { mutableStateOf("") }
    // One password variable backs both the registration and login fields, so text typed in one
    // step is still present if phoneChecked switches to the other. PasswordVisualTransformation
    // only masks what is drawn, and this state holds the plain text.
    var password by remember { mutableStateOf("") }

    // Stable item keys let the lazy list keep each block's identity when the recovery card is
    // inserted or removed between the hero and the form.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .testTag("login_screen"),
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 48.dp),
    ) {
        item(key = "hero") {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Focus Flow", color = colors.textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineLarge)
                Spacer(Modifier.height(6.dp))
                Text(
                    "با شماره موبایلت وارد شو",
                    color = colors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // This spacer, not list padding, provides the gap between the header and whichever
                // item follows it.
                Spacer(Modifier.height(28.dp))
            }
        }
        // The recovery card is listed only while uiState reports an existing recovery
        // conversation, and tapping anywhere on the card calls openGuestRecovery.
        if (uiState.hasRecoveryConversation) {
            item(key = "recovery_entry") {
                Card(
                    onClick = { viewModel.openGuestRecovery() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp)
                        .testTag("reopen_recovery_button"),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.warning.copy(alpha = 0.10f)),
                ) {
                    // The outline is drawn on the inner Row with the same 18dp shape as the Card
                    // so it follows the card's rounded corners, and the padding comes after the
                    // border so content sits inside the outline.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, colors.warning.copy(alpha = 0.35f), RoundedCornerShape(18.dp))
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // contentDescription is null because the titles beside the icon already
                        // carry the meaning.
                        Icon(Icons.Filled.SupportAgent, null, modifier = Modifier.size(24.dp), tint = colors.warning)
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) makes the text column take the remaining width, pushing the
                        // action label to the trailing edge of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("پیام پیش از ورود", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                            Text("پیگیری درخواست بازیابی رمز و پاسخ پشتیبانی", color = colors.textSecondary, fontSize = 11.sp, style = MaterialTheme.typography.bodySmall)
                        }
                        Text("باز کردن", color = colors.primaryAccent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        item(key = "form") {
            NeonCard(color = colors.primaryAccent, cornerRadius = 24.dp, glowAlpha = 0.16f) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // null: phone not checked yet, false: new account, true: existing account
                    when (uiState.phoneChecked) {
                        // In the phone step the typed number goes to checkPhone; moving on depends
                        // on phoneChecked later becoming true or false in uiState.
                        null -> {
                            OutlinedTextField(
                                value = phone,
                                onValueChange = { phone = it },
                                modifier = Modifier.fillMaxWidth().testTag("phone_input"),
                                label = { Text("شماره موبایل") },
                                placeholder = { Text("09xxxxxxxxx") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                                singleLine = true,
                                shape = RoundedCornerShape(16.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = colors.primaryAccent,
                                    unfocusedBorderColor = colors.border,
                                ),
                            )
                            Spacer(Modifier.height(16.dp))
                            HaloBox(color = colors.primaryAccent, alpha = 0.45f, cornerRadius = 14.dp, spread = 18.dp, modifier = Modifier.fillMaxWidth()) {
                                Button(
                                    onClick = { viewModel.checkPhone(phone) },
                                    modifier = Modifier.fillMaxWidth().height(52.dp),
                                    enabled = !uiState.authLoading,
                                    shape = RoundedCornerShape(16.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colors.primaryAccent,
                                        contentColor = Color.White,
                                    ),
                                ) {
                                    // Only the phone step shows a spinner; the register and login
                                    // buttons are just disabled while loading.
                                    if (uiState.authLoading) CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp), color = Color.White)
                                    Text("ادامه", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                        // New account step: name and password go to register exactly as typed,
                        // with no local checks for empty or short values.
                        false -> {
                            OutlinedTextField(
                                value = name,
                                onValueChange = { name = it },
                                modifier = Modifier.fillMaxWidth().testTag("name_register_field"),
                                label = { Text("نام و نام خانوادگی") },
                                singleLine = true,
                                shape = RoundedCornerShape(16.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = colors.primaryAccent,
                                    unfocusedBorderColor = colors.border,
                                ),
                            )
                            Spacer(Modifier.height(12.dp))
                            OutlinedTextField(
                                value = password,
                                onValueChange = { password = it },
                                modifier = Modifier.fillMaxWidth().testTag("password_register_field"),
                                label = { Text("رمز عبور") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                singleLine = true,
                                visualTransformation = PasswordVisualTransformation(),
                                shape = RoundedCornerShape(16.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = colors.primaryAccent,
                                    unfocusedBorderColor = colors.border,
                                ),
                            )
                            Spacer(Modifier.height(16.dp))
                            // The success colour sets account creation apart from the
                            // primary-coloured continue and sign-in buttons.
                            HaloBox(color = colors.success, alpha = 0.45f, cornerRadius = 14.dp, spread = 18.dp, modifier = Modifier.fillMaxWidth()) {
                                Button(
                                    onClick = { viewModel.register(name, password) },
                                    modifier = Modifier.fillMaxWidth().height(52.dp),
                                    enabled = !uiState.authLoading,
                                    shape = RoundedCornerShape(16.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colors.success,
                                        contentColor = Color.White,
                                    ),
                                ) {
                                    Text("ثبت‌نام", fontWeight = FontWeight.Bold)
                                }
                            }
                            // resetPhoneCheck returns to the phone step; the local phone text is
                            // kept, so the previous number is shown again for editing.
                            TextButton(onClick = { viewModel.resetPhoneCheck() }) {
                                Text("تغییر شماره موبایل", color = colors.textSecondary, fontSize = 12.sp)
                            }
                        }
                        // Existing account step: login receives only the password, and the phone
                        // is not passed again from this screen.
                        true -> {
                            OutlinedTextField(
                                value = password,
                                onValueChange = { password = it },
                                modifier = Modifier.fillMaxWidth().testTag("password_login_field"),
                                label = { Text("رمز عبور") },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                                singleLine = true,
                                visualTransformation = PasswordVisualTransformation(),
                                shape = RoundedCornerShape(16.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = colors.primaryAccent,
                                    unfocusedBorderColor = colors.border,
                                ),
                            )
                            Spacer(Modifier.height(16.dp))
                            HaloBox(color = colors.primaryAccent, alpha = 0.45f, cornerRadius = 14.dp, spread = 18.dp, modifier = Modifier.fillMaxWidth()) {
                                Button(
                                    onClick = { viewModel.login(password) },
                                    modifier = Modifier.fillMaxWidth().height(52.dp),
                                    enabled = !uiState.authLoading,
                                    shape = RoundedCornerShape(16.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colors.primaryAccent,
                                        contentColor = Color.White,
                                    ),
                                ) {
                                    Text("ورود", fontWeight = FontWeight.Bold)
                                }
                            }
                            // forgotPassword is offered only in this branch, that is, once
                            // phoneChecked is true for the entered number.
                            TextButton(onClick = { viewModel.forgotPassword() }) {
                                Text("رمز را فراموش کردم", color = colors.primaryAccent, fontSize = 13.sp)
                            }
                            TextButton(onClick = { viewModel.resetPhoneCheck() }) {
                                Text("تغییر شماره موبایل", color = colors.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                    // The error text sits after the when block, so it shows under whichever step
                    // is active, and only while authError is non-null.
                    uiState.authError?.let {
                        Spacer(Modifier.height(10.dp))
                        Text(it, modifier = Modifier.fillMaxWidth(), color = colors.danger, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
                    }
                    // The offline hint is informational; no button is disabled when isOnline is
                    // false.
                    if (!uiState.isOnline) {
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "برای داده‌ی دقیق به اینترنت وصل شو",
                            modifier = Modifier.fillMaxWidth(),
                            color = colors.warning,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
