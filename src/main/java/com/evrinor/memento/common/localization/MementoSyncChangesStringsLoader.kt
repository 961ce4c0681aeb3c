/*
 * Looks up the MementoSyncChangesStrings module for the current globalLocale in the shared strings
 * map on every invoke, with !! throwing when the class or locale key is absent.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoSyncChangesStringsLoader : () -> MementoSyncChangesStrings {
    override fun invoke(): MementoSyncChangesStrings {
        val classObject = MementoSyncChangesStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoSyncChangesStrings
        return module
    }
}
