/*
 * Fetches the MementoSearchStrings module by class and the current globalLocale.value, throwing
 * NullPointerException when either lookup finds nothing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoSearchStringsLoader : () -> MementoSearchStrings {
    override fun invoke(): MementoSearchStrings {
        val classObject = MementoSearchStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoSearchStrings
        return module
    }
}
