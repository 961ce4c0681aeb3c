/*
 * Defines the code entry screen texts as open values, so each locale object overrides only what it
 * translates and inherits the rest in English.
 */
package com.evrinor.identity.common.localization.passwordless_registration

import com.evrinor.common.localization.LocalizationDefinitions

abstract class PasswordlessRegistrationCodeEntryScreenStrings : LocalizationDefinitions {

    open val title = "Registration"
    open val codeRequestTextPart1 = "Registration code sent to: "
    open val codeRequestTextPart2 = "\n\n Please enter that code below"
    open val signupButtonText = "Sign me up"
    open val codeEntry = "Code entry"
    open val fixEmail = "Try with another email address"
}
