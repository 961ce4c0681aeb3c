/*
 * Serves as a property delegate provider that wraps AboutMementoStringsLoader in a new LocaleLazy
 * on every invoke or provideDelegate call, so each delegated property gets its own instance.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object AboutMementoStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<AboutMementoStrings>> {
    operator fun invoke(): LocaleLazy<AboutMementoStrings> = LocaleLazy(AboutMementoStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<AboutMementoStrings> {
        return invoke()
    }
}
