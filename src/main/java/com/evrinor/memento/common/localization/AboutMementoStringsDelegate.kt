/*
 * Hands out a LocaleLazy whose initializer looks up the AboutMementoStrings instance registered
 * for the current global locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

public object AboutMementoStringsDelegate : PropertyDelegateProvider<Any?, LocaleLazy<AboutMementoStrings>> {
    override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<AboutMementoStrings> {
        return LocaleLazy {
            val locale = globalLocale.value
            // Throws NullPointerException when either the class or the locale has no entry in the
            // map.
            strings.value.localizationMap[AboutMementoStrings::class]!![locale]!! as AboutMementoStrings
        }
    }

}
