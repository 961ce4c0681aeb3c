/*
 * Declares a QR scanner type whose members all have empty bodies: the composable emits no UI and
 * never calls onDismiss or onResult, and the callback given to provideCapturedQrCodeCallback is
 * neither kept nor invoked.
 */
package com.evrinor.identity.client.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.compose.screens.registration.RegisterAddDeviceOrSyncScreenUiState

class QrCodeScanner {

    @Composable
    fun QrCodeViewFinder(
        managerState: State<IdentityState>,
        maxWidth: Dp,
        isLargeScreen: Boolean,
        state: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
        onDismiss: () -> Unit,
        onResult: () -> Unit
    ) {
        //Stub
    }

    fun provideCapturedQrCodeCallback(callback: (serializedData: String) -> Unit) {
    }

    /**
     * Completes without suspending, since nothing runs inside.
     */
    suspend fun closeCamera() {
    }
}
