/*
 * German texts for the passwordless registration exceptions, selected for the de_DE locale through
 * the annotation; each override replaces only its own property's base-class text.
 */
package com.evrinor.identity.common.localization.passwordless_registration

import com.evrinor.annotations.LocalizedStringImplementation

/**
 * connectorCodeExpired, userDoesntExist and userNotAllowed are not overridden, so they still show
 * in English.
 */
@LocalizedStringImplementation("de_DE")
object PasswordlessRegistrationExceptionStringsDeDe: PasswordlessRegistrationExceptionStrings() {

    override val invalidEmail = "Ungültige E-Mail"
    override val invalidConnectorCode = "Ungültiger Authentifizierungscode"
    override val userAlreadyExists = "Der Benutzer existiert bereits, wenn Sie den Zugang verloren haben, folgen Sie bitte dem Verfahren zum Zurücksetzen des Kontos"

}
