/*
 * Resolves the MementoDrawablesStrings module for the locale current at call time from the shared
 * strings map, with !! throwing when the class or locale entry is missing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoDrawablesStringsLoader : () -> MementoDrawablesStrings {
    override fun invoke(): MementoDrawablesStrings {
        val classObject = MementoDrawablesStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoDrawablesStrings
        return module
    }
}
