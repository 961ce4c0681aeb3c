/*
 * Default English texts for the cloud-storage authorization flow. Every property is open, so a
 * locale object can override single strings and inherit the rest.
 */
package com.evrinor.common.localization

abstract class OAuth2RelatedStrings : LocalizationDefinitions {
    open val title = "Add cloud storage account"
    open val retryText = "It seems that there was a problem retrieving authorization token. Do you want to try again?"
    open val additionalText = "Some additional verification was required, so the system brought you back here. " +
            "You can now try again."

    open val explanationText = "On Android you can get authorization token either through browser or the device account manager.\n\nFeel free to try out both, you can easily add and remove accounts later.\n\nWhich one would you like to try? "

    open val failed = "We couldn't get the authorization this way, please try using the browser method."
    /**
     * Labels for the two token-retrieval methods described in explanationText.
     */
    open val browser = "Browser"
    open val manager = "Account Manager"
}
