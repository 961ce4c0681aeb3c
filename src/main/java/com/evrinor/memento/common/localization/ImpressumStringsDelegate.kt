/*
 * Backs `by` properties with a LocaleLazy that loads the ImpressumStrings definitions from the
 * shared strings registry for the global locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object ImpressumStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<ImpressumStrings>> {
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<ImpressumStrings> {
        return LocaleLazy {
            // Both values are read when the lambda runs, not when the delegate is made.
            strings.value.getForLocale(ImpressumStrings::class, globalLocale.value)
        }
    }
}
