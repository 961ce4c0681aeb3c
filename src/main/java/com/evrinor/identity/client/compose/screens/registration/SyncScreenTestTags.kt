/*
 * Holds constant tag strings that identify the code text field, the sync button and the button
 * that shows the code field.
 */
package com.evrinor.identity.client.compose.screens.registration

public object SyncScreenTestTags {
    public const val CODE_TEXTFIELD_TAG: String = "codeTextFieldTag"
    public const val SYNC_BUTTON_TAG: String = "syncButtonTag"
    public const val SHOW_CODE_TEXTFIELD_BUTTON_TAG: String = "showTextFieldButtonTag"
}
