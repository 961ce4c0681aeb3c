/*
 * Declares the en_US variant, which overrides nothing and so keeps every base text.
 */
package com.evrinor.identity.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object IdentityDrawablesStringsEnUs : IdentityDrawablesStrings()
