/*
 * Register screen entry point; it reads the keyboard visibility on each composition and passes it
 * to the single layout.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evrinor.common.client.compose.util.isKeyboardShowing
import com.evrinor.identity.client.common.statemachine.IdentityState

/**
 * First registration step: the e-mail that the connector code is sent to. One layout serves every
 * window size.
 */
@Composable
fun RegisterScreen(state: State<IdentityState>, appTitle: String) {
    RegisterScreenSmall(state, appTitle, isKeyboardShowing().value)
}
