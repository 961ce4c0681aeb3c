/*
 * Gives each registration screen its own input state holder.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The screen-local input state (typed e-mail, codes, loading and scanner flags), kept across
 * recompositions of the calling screen and starting empty.
 */
@Composable
internal fun registerUiStateExtractor(): MutableState<RegisterAddDeviceOrSyncScreenUiState> {
    // remember keeps one MutableState while the caller stays in composition; a screen that leaves
    // composition and comes back starts from defaults again.
    return remember { mutableStateOf(RegisterAddDeviceOrSyncScreenUiState()) }
}
