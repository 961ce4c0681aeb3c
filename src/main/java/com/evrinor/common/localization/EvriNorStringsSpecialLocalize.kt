/*
 * Gives each delegated property a LocaleLazy that fetches the CommonExceptionStrings object
 * registered for the current globalLocale, so the value follows locale changes.
 */
package com.evrinor.common.localization

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object EvriNorStringsSpecialLocalize : PropertyDelegateProvider<Any?, LocaleLazy<CommonExceptionStrings>> {
    override fun provideDelegate(
        thisRef: Any?,
        property: KProperty<*>,
    ): LocaleLazy<CommonExceptionStrings> {

        return LocaleLazy {
            // Throws if the class or the locale has no entry, because there is no en_US fallback
            // here.
            strings.value.localizationMap[CommonExceptionStrings::class]!![globalLocale.value]!! as CommonExceptionStrings
        }
    }
}
