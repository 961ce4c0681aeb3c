/*
 * Returns the MementoOperationStrings module for the current globalLocale, read anew from the
 * shared strings map on each invoke; a missing class or locale entry throws.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoOperationStringsLoader : () -> MementoOperationStrings {
    override fun invoke(): MementoOperationStrings {
        val classObject = MementoOperationStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoOperationStrings
        return module
    }
}
