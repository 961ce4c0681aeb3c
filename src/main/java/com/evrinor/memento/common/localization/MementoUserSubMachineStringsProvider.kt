/*
 * Serves as a property delegate provider that builds a fresh LocaleLazy over
 * MementoUserSubMachineStringsLoader on each invoke or provideDelegate call, giving every
 * delegated property its own instance.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoUserSubMachineStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoUserSubMachineStrings>> {
    operator fun invoke(): LocaleLazy<MementoUserSubMachineStrings> = LocaleLazy(MementoUserSubMachineStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoUserSubMachineStrings> {
        return invoke()
    }
}
