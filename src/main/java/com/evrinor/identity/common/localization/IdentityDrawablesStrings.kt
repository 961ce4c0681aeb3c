/*
 * Supplies default English descriptions of drawable assets as string properties, which locale
 * objects inherit and may replace.
 */
package com.evrinor.identity.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class IdentityDrawablesStrings : LocalizationDefinitions {
    /**
     * Every property is open, so a locale object can override single texts and inherit the rest.
     */
    open val placeholder = "placeholder"
    open val logo = "Memento logo"
    open val logoDark = "Memento logo dark variant"
    open val questionIcon = "Icon representing a question mark, signifying a helpful hint"
    open val arrowRight = "Icon representing an arrow pointing to the right, signifying proceeding with an action"
    open val arrowLeft = "Icon representing an arrow pointing to the left"
    open val loading = "Loading process"
}
