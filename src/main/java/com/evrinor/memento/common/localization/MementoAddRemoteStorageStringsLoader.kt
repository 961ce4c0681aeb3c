/*
 * Resolves the MementoAddRemoteStorageStrings module for the current globalLocale from the shared
 * strings map, failing with NullPointerException if the class or locale key is not present.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoAddRemoteStorageStringsLoader : () -> MementoAddRemoteStorageStrings {
    override fun invoke(): MementoAddRemoteStorageStrings {
        val classObject = MementoAddRemoteStorageStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoAddRemoteStorageStrings
        return module
    }
}
