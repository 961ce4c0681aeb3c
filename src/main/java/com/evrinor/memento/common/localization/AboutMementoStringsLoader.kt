/*
 * Looks up the AboutMementoStrings module in strings.value.localizationMap, first by class and
 * then by globalLocale.value, and throws NullPointerException if either entry is missing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object AboutMementoStringsLoader : () -> AboutMementoStrings {
    override fun invoke(): AboutMementoStrings {
        val classObject = AboutMementoStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as AboutMementoStrings
        return module
    }
}
