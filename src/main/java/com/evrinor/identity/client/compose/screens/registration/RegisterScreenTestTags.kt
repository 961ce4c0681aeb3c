/*
 * Holds constant tag strings that identify the email text field and the signup button.
 */
package com.evrinor.identity.client.compose.screens.registration

public object RegisterScreenTestTags {
    public const val EMAIL_TEXTFIELD_TAG: String = "emailTextFieldTag"
    public const val SIGNUP_BUTTON_TAG: String = "signupButtonTag"
}
