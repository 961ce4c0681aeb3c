/*
 * Suspends while the scanner currently held in shared state closes its camera.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import com.evrinor.identity.client.compose.QrCodeScanner

private suspend fun closeCamera(scannerDelegate: MutableState<QrCodeScanner>) = scannerDelegate.value.closeCamera()
