/*
 * Has the same shape as ConfirmationDialog but defaults to ERROR styling, and its refuse action is
 * optional.
 */
package com.evrinor.common.client.compose.shared

class ErrorDialog(
    override val dialogText: EvriNorAlertDialogText,
    override val dialogType: EvriNorAlertDialogType = EvriNorAlertDialogType.ERROR,
    override val acceptAction: () -> Unit,
    override val refuseAction: (() -> Unit)? = null
) : EvriNorAlertDialog
