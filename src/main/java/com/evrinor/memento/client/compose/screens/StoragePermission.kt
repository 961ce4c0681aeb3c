/*
 * Permission hooks that do nothing here: the composable draws nothing and never calls onCancel or
 * onSuccess.
 */
package com.evrinor.memento.client.compose.screens

import androidx.compose.runtime.Composable

// No storage permission has to be requested on this platform
@Composable
fun StoragePermissionComposable(onCancel: () -> Unit, onSuccess: () -> Unit) {
}

/**
 * Always false here, so callers never need the permission step.
 */
@Composable
fun isAndroidPermissionNeeded(): Boolean {
    return false
}
