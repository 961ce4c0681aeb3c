/*
 * Fetches the AccountManagementStrings module for the locale current at call time from the shared
 * strings map; a missing class or locale entry makes the !! throw.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings

internal object AccountManagementStringsLoader : () -> AccountManagementStrings {
    override fun invoke(): AccountManagementStrings {
        val classObject = AccountManagementStrings::class
        val module = strings.value.localizationMap[classObject]!![globalLocale.value]!! as AccountManagementStrings
        return module
    }
}
