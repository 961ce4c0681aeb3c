/*
 * Default title and legal notice text, as open properties that a locale object may override.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class ImpressumStrings() : LocalizationDefinitions {

    open val title: String = "Legal notice/Impressum"
    /**
     * The fields are split by double newlines, so each one becomes its own paragraph wherever line
     * breaks are rendered.
     */
    open val content: String = "Company name: Acme Software Ltd\n\nAddress: Example Street 1 12345 Exampletown, Examplecountry\n\nEmail: info@company.example\n\nWebsite: https://www.company.example\n\nManaging director: Jane Doe\n\nRegistration Number: HRB 000000\n\nVAT Number: DE000000000"

}
