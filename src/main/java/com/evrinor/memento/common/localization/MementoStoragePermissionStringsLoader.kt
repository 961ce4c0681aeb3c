/*
 * Returns the MementoStoragePermissionStrings module found under its class and the current
 * globalLocale.value, throwing NullPointerException if either entry is missing or
 * ClassCastException on another type.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoStoragePermissionStringsLoader : () -> MementoStoragePermissionStrings {
    override fun invoke(): MementoStoragePermissionStrings {
        val classObject = MementoStoragePermissionStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoStoragePermissionStrings
        return module
    }
}
