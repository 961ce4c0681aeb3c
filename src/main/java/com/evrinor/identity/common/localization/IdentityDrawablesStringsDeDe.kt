/*
 * Declares the de_DE variant, which overrides nothing and so keeps every base text.
 */
package com.evrinor.identity.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "de_DE")
object IdentityDrawablesStringsDeDe : IdentityDrawablesStrings()
