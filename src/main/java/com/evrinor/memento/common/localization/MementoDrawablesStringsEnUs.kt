/*
 * Serves en_US with every English default unchanged, overriding nothing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation(locale = "en_US")
object MementoDrawablesStringsEnUs : MementoDrawablesStrings()
