/*
 * Suspending helper that closes the camera of whichever QrCodeScanner the given state holds at
 * call time.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.identity.client.compose.QrCodeScanner

internal suspend fun closeSyncScreenLargeScanner(scannerState: MutableState<QrCodeScanner>) {
    scannerState.value.closeCamera()
}
