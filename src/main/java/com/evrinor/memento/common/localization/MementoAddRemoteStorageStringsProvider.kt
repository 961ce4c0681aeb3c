/*
 * Hands out LocaleLazy instances built on MementoAddRemoteStorageStringsLoader, either through a
 * direct call or through Kotlin's by keyword on a property.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoAddRemoteStorageStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoAddRemoteStorageStrings>> {
    operator fun invoke(): LocaleLazy<MementoAddRemoteStorageStrings> = LocaleLazy(MementoAddRemoteStorageStringsLoader)
    /**
     * Kotlin calls this once per delegated property; thisRef and property are ignored, so each
     * property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoAddRemoteStorageStrings> {
        return invoke()
    }
}
