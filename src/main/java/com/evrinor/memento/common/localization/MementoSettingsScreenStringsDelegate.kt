/*
 * Delegates MementoSettingsScreenStrings properties to a LocaleLazy whose loader asks the strings
 * registry for that class's definitions in the global locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoSettingsScreenStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<MementoSettingsScreenStrings>> {
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoSettingsScreenStrings> {
        return LocaleLazy {
            // The lookup is keyed by the KClass, not the property name, so for a given locale
            // every property using this provider gets the same definitions.
            strings.value.getForLocale(MementoSettingsScreenStrings::class, globalLocale.value)
        }
    }
}
