/*
 * Hands out LocaleLazy instances built on MementoFileBrowserScreenStringsLoader, either through a
 * direct call or through Kotlin's by keyword on a property.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoFileBrowserScreenStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoFileBrowserScreenStrings>> {
    operator fun invoke(): LocaleLazy<MementoFileBrowserScreenStrings> = LocaleLazy(MementoFileBrowserScreenStringsLoader)
    /**
     * Kotlin calls this once per delegated property; thisRef and property are ignored, so each
     * property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoFileBrowserScreenStrings> {
        return invoke()
    }
}
