/*
 * Creates a new LocaleLazy around MementoUserStorageSubMachineStringsLoader whenever invoke or
 * provideDelegate is called, so any property delegated with this provider gets its own LocaleLazy
 * rather than one shared across properties.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoUserStorageSubMachineStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoUserStorageSubMachineStrings>> {
    operator fun invoke(): LocaleLazy<MementoUserStorageSubMachineStrings> = LocaleLazy(MementoUserStorageSubMachineStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoUserStorageSubMachineStrings> {
        return invoke()
    }
}
