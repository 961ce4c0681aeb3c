/*
 * en_US implementation that overrides nothing, so it serves the base defaults.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object OAuth2RelatedStringsEnUs : OAuth2RelatedStrings() {
}
