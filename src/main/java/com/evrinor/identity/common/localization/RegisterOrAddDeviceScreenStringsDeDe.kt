/*
 * Holds German overrides for the registration screen, registered for de_DE. Only the two app-name
 * functions and three properties are overridden; every other text stays English. The
 * explanationText(appName) override keeps only the passwordless paragraph and drops the English
 * email paragraph.
 */
package com.evrinor.identity.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("de_DE")
object RegisterOrAddDeviceScreenStringsDeDe: RegisterOrAddDeviceScreenStrings() {
    override fun registrationTitleSmall(appName: String): String {
        return "Willkommen bei $appName"
    }

    override fun explanationText(appName: String): String {
        return "$appName verwendet einen passwortlosen Ansatz zur Autorisierung." +
                "Das bedeutet, dass Sie sich nie ein Passwort merken müssen und gleichzeitig eine höhere Sicherheit genießen."
    }

    override val registrationTitle: String = "Registrieren"
    override val signMeUp: String = "Melde mich an!"

    override val emailRequestText: String = "Um den Registrierungsvorgang zu starten, " +
                "müssen Sie uns Ihre E-Mail-Adresse mitteilen." +
                "Wir werden einen Authentifizierungscode an diese E-Mail-Adresse senden"

}
