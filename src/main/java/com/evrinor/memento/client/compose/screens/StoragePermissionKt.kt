package com.evrinor.memento.client.compose.screens

import androidx.compose.runtime.Composable

// No storage permission has to be requested on this platform
@Composable
actual fun StoragePermissionComposable(onCancel: () -> Unit, onSuccess: () -> Unit) {
}

/**
 * Always false here, so callers never need the permission step.
 */
@Composable
actual fun isAndroidPermissionNeeded(): Boolean {
    return false
}
