/*
 * Creates a fresh LocaleLazy over MementoDrawablesStringsLoader for each invoke or provideDelegate
 * call, so every property delegated through this object receives its own LocaleLazy instance.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoDrawablesStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoDrawablesStrings>> {
    operator fun invoke(): LocaleLazy<MementoDrawablesStrings> = LocaleLazy(MementoDrawablesStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoDrawablesStrings> {
        return invoke()
    }
}
