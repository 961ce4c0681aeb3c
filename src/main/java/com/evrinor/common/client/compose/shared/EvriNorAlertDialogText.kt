/*
 * Holds the title, body and button labels a dialog shows; only refuseText may be omitted.
 */
package com.evrinor.common.client.compose.shared

class EvriNorAlertDialogText(
    val title: String, val text: String, val acceptText: String, val refuseText: String = ""
)
