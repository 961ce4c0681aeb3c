/*
 * Holds a private singleton () -> Unit whose invoke does nothing.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

private object RenameDeviceDialogNoOp: () -> Unit {
     override fun invoke() {

    }
}
