/*
 * Hands out LocaleLazy instances built on MementoSearchStringsLoader, either through a direct call
 * or through by delegation.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoSearchStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoSearchStrings>> {
    operator fun invoke(): LocaleLazy<MementoSearchStrings> = LocaleLazy(MementoSearchStringsLoader)
    /**
     * thisRef and property are ignored, so each delegated property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoSearchStrings> {
        return invoke()
    }
}
