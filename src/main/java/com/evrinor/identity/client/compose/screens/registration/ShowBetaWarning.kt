package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.mutableStateOf

/**
 * Whether the beta notice is still shown on the registration screen. It lives outside the screen,
 * so once dismissed it stays hidden for the rest of the run.
 */
internal val showBetaWarning = mutableStateOf(true)
