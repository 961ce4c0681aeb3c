/*
 * Tags the about texts object with the en_US locale; it overrides nothing, so it keeps every base
 * default.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object AboutMementoStringsEnUs : AboutMementoStrings()
