/*
 * A function object that fetches the MementoStoragePermissionStrings definitions for the current
 * global locale on each invoke; it keeps no cached result between calls.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

object MementoStoragePermissionStringsLocalizer: () -> LocalizationDefinitions {
    override fun invoke(): LocalizationDefinitions {
        return strings.value.getForLocale(MementoStoragePermissionStrings::class, globalLocale.value)
    }
}
