/*
 * Alert-dialog data that defaults to INFO styling and carries no refuse action unless one is
 * passed in.
 */
package com.evrinor.common.client.compose.shared

class ConfirmationDialog(
    override val dialogText: EvriNorAlertDialogText,
    override val dialogType: EvriNorAlertDialogType = EvriNorAlertDialogType.INFO,
    override val acceptAction: () -> Unit,
    override val refuseAction: (() -> Unit)? = null
) : EvriNorAlertDialog
