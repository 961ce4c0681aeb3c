/*
 * Supplies de_DE icon texts; only operationsIcon is overridden, so the others keep the base text.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("de_DE")
object EvriNorDrawablesStringsDeDe: EvriNorDrawablesStrings() {
    override val operationsIcon: String = "German here "
}
