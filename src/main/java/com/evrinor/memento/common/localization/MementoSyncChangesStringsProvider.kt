/*
 * Hands out LocaleLazy instances built on MementoSyncChangesStringsLoader, either through a direct
 * call or through by delegation.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoSyncChangesStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoSyncChangesStrings>> {
    operator fun invoke(): LocaleLazy<MementoSyncChangesStrings> = LocaleLazy(MementoSyncChangesStringsLoader)
    /**
     * thisRef and property are ignored, so each delegated property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoSyncChangesStrings> {
        return invoke()
    }
}
