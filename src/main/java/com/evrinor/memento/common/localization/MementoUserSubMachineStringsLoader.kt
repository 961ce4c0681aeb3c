/*
 * Resolves the MementoUserSubMachineStrings module for the locale current at call time from the
 * shared strings map, casting it and throwing if the class or locale entry is missing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoUserSubMachineStringsLoader : () -> MementoUserSubMachineStrings {
    override fun invoke(): MementoUserSubMachineStrings {
        val classObject = MementoUserSubMachineStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoUserSubMachineStrings
        return module
    }
}
