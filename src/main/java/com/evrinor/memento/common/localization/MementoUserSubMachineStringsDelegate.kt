/*
 * Provides LocaleLazy delegates for MementoUserSubMachineStrings, each resolving the definitions
 * through the strings registry and the global locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoUserSubMachineStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<MementoUserSubMachineStrings>> {
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoUserSubMachineStrings> {
        return LocaleLazy {
            // Both strings and globalLocale are read inside the lambda, so nothing is looked up
            // until LocaleLazy invokes it.
            strings.value.getForLocale(MementoUserSubMachineStrings::class, globalLocale.value)
        }
    }
}
