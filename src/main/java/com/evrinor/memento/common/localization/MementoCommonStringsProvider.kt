/*
 * Hands out LocaleLazy instances built on MementoCommonStringsLoader, either through a direct call
 * or through by delegation.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoCommonStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoCommonStrings>> {
    operator fun invoke(): LocaleLazy<MementoCommonStrings> = LocaleLazy(MementoCommonStringsLoader)
    /**
     * thisRef and property are ignored, so each delegated property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoCommonStrings> {
        return invoke()
    }
}
