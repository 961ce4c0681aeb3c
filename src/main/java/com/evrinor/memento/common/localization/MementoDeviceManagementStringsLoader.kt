/*
 * Returns the MementoDeviceManagementStrings module keyed by its class and the current
 * globalLocale.value; the lookup runs on every invoke and throws if either key is missing.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object MementoDeviceManagementStringsLoader : () -> MementoDeviceManagementStrings {
    override fun invoke(): MementoDeviceManagementStrings {
        val classObject = MementoDeviceManagementStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as MementoDeviceManagementStrings
        return module
    }
}
