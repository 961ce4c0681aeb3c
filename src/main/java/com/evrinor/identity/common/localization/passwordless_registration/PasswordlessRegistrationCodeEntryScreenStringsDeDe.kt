/*
 * Gives German texts for the code entry screen; codeEntry and fixEmail are not overridden, so they
 * stay in English.
 */
package com.evrinor.identity.common.localization.passwordless_registration

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("de_DE")
object PasswordlessRegistrationCodeEntryScreenStringsDeDe: PasswordlessRegistrationCodeEntryScreenStrings() {

    override val title = "Anmeldung"
    override val codeRequestTextPart1 = "Inzwischen sollten Sie einen Authentifizierungscode erhalten haben an"
    /**
     * The raw string starts with two line breaks and a space, the same layout as the base part 2.
     */
    override val codeRequestTextPart2 = """

 Bitte geben Sie diesen Code unten ein"""
    override val signupButtonText = "Melden Sie mich an"

}
