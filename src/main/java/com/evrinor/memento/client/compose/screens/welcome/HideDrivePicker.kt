/*
 * Closes the drive picker by setting the shared showDrivePicker flag to false.
 */
package com.evrinor.memento.client.compose.screens.welcome

import androidx.compose.runtime.MutableState

private class HideDrivePicker(
    private val showDrivePicker: MutableState<Boolean>,
) : () -> Unit {


    override fun invoke() {
        showDrivePicker.value = false
    }

}
