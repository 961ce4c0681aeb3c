/*
 * Groups UI text into per-topic string sets, each exposed as a property delegated to localize with
 * that set's type, so callers read texts such as commonStrings.ok without choosing a language
 * themselves. CommonStrings holds English defaults that locale objects inherit.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

object EvriNorStrings {

    /**
     * Every value is open, so a locale object overrides only the texts it translates and inherits
     * the rest unchanged.
     */
    abstract class CommonStrings : LocalizationDefinitions {
        open val companyNameShort = "Acme Soft UG"
        open val companyWebsite = "https://www.acmesoft.example"
        open val success = "Success"
        open val failure = "Failure"
        open val warning = "Warning"
        open val succeeded = "succeeded"
        open val failed = "failed"
        open val cancelled = "cancelled"
        open val ok = "OK"
        open val shutdown = "Shut down"
        open val cancel = "Cancel"
        open val path = "Path"
    }
    /**
     * Tagged for en_US and overrides nothing, so it serves exactly the defaults declared above.
     */
    @LocalizedStringImplementation("en_US")
    object CommonStringsEnUs : CommonStrings()

    // Each module is looked up for the current global locale
    val commonStrings by localize<CommonStrings>()

    val oauth2RelatedStrings by localize<OAuth2RelatedStrings>()

    val commonExceptionsStrings by localize<CommonExceptionsStrings>()

    val progressCardStrings by localize<ProgressCardStrings>()

    val evriNorDrawablesStrings by localize<EvriNorDrawablesStrings>()

    val commonExceptionStrings by localize<CommonExceptionStrings>()


}
