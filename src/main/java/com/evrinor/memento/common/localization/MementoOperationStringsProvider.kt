/*
 * Wraps MementoOperationStringsLoader in a new LocaleLazy every time invoke or provideDelegate
 * runs, which lets this object serve as a property delegate provider without sharing instances
 * between properties.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoOperationStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoOperationStrings>> {
    operator fun invoke(): LocaleLazy<MementoOperationStrings> = LocaleLazy(MementoOperationStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoOperationStrings> {
        return invoke()
    }
}
