/*
 * Resolves the MementoAddRemoteStorageStrings set on demand: each call reads the shared string
 * provider and the global locale afresh, so a locale change shows up on the next call.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions
import com.evrinor.common.localization.LocalizedStringProvider
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import com.evrinor.utils.locale.Locale

// Looks up the strings for the current global locale; fails if none are registered.
internal object MementoAddRemoteStorageStringsLookup : () -> LocalizationDefinitions {
    override fun invoke(): LocalizationDefinitions {
        val provider: LocalizedStringProvider = strings.value
        val locale: Locale = globalLocale.value
        // Either missing map key throws NullPointerException through !!, and an entry of another
        // type throws ClassCastException.
        return provider.localizationMap[MementoAddRemoteStorageStrings::class]!![locale]!! as MementoAddRemoteStorageStrings
    }
}
