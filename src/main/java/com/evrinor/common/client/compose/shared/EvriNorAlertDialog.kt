/*
 * Contract for dialog data: the text, the colour type, a required accept callback and an optional
 * refuse callback.
 */
package com.evrinor.common.client.compose.shared

interface EvriNorAlertDialog {
    val dialogText: EvriNorAlertDialogText

    val dialogType: EvriNorAlertDialogType

    val acceptAction: () -> Unit

    val refuseAction: (() -> Unit)?
}
