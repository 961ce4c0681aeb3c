/*
 * Resolves the MementoSettingsScreenStrings entry from strings.value.localizationMap for the
 * locale in effect at call time, then casts it, throwing if the class or locale is missing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoSettingsScreenStringsLoader : () -> MementoSettingsScreenStrings {
    override fun invoke(): MementoSettingsScreenStrings {
        val classObject = MementoSettingsScreenStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoSettingsScreenStrings
        return module
    }
}
