package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState

/**
 * Opens the terms of service dialog by setting its flag.
 */
internal class ShowTosDialog(
    val showTos: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTos.value = true
    }

}
