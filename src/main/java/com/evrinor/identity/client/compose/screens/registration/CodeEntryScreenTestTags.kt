/*
 * Holds the string tags that identify the code field and submit button in tests.
 */
package com.evrinor.identity.client.compose.screens.registration

object CodeEntryScreenTestTags {
    const val CODE_TEXTFIELD_TAG = "codeTextFieldTag"
    const val LET_ME_IN_BUTTON_TAG = "letMeInButtonTag"
}
