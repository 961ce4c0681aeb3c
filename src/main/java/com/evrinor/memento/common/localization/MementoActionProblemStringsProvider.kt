/*
 * Builds a new LocaleLazy around MementoActionProblemStringsLoader whenever invoke or
 * provideDelegate is called, which lets properties delegate with "by
 * MementoActionProblemStringsProvider" and each get their own instance.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoActionProblemStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoActionProblemStrings>> {
    operator fun invoke(): LocaleLazy<MementoActionProblemStrings> = LocaleLazy(MementoActionProblemStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoActionProblemStrings> {
        return invoke()
    }
}
