/*
 * Looks up the MementoFileBrowserScreenStrings entry in strings.value.localizationMap by class and
 * then by globalLocale.value, casting it and throwing NullPointerException if either key is
 * absent.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoFileBrowserScreenStringsLoader : () -> MementoFileBrowserScreenStrings {
    override fun invoke(): MementoFileBrowserScreenStrings {
        val classObject = MementoFileBrowserScreenStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoFileBrowserScreenStrings
        return module
    }
}
