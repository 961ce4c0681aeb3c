/*
 * Supplies en_US icon texts, using every base description unchanged.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("en_US")
object EvriNorDrawablesStringsEnUs: EvriNorDrawablesStrings()
