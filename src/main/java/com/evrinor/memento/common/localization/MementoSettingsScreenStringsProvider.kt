/*
 * Acts as a property delegate provider for LocaleLazy<MementoSettingsScreenStrings>, building a
 * new LocaleLazy over MementoSettingsScreenStringsLoader on every invoke or provideDelegate call,
 * so each delegated property has its own.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoSettingsScreenStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoSettingsScreenStrings>> {
    operator fun invoke(): LocaleLazy<MementoSettingsScreenStrings> = LocaleLazy(MementoSettingsScreenStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoSettingsScreenStrings> {
        return invoke()
    }
}
