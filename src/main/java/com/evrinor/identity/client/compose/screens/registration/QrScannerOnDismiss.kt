package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

/**
 * Closing the scanner only hides it; the typed code and other fields stay as they are.
 */
internal fun qrScannerOnDismiss(uiState: MutableState<RegisterAddDeviceOrSyncScreenUiState>): () -> Unit = {
    uiState.value = uiState.value.copy(showQrScanner = false)
}
