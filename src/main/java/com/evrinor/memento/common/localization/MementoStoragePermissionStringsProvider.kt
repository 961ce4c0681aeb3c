/*
 * Hands out LocaleLazy instances built on MementoStoragePermissionStringsLoader, either through a
 * direct call or through Kotlin's by keyword on a property.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoStoragePermissionStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoStoragePermissionStrings>> {
    operator fun invoke(): LocaleLazy<MementoStoragePermissionStrings> = LocaleLazy(MementoStoragePermissionStringsLoader)
    /**
     * Kotlin calls this once per delegated property; thisRef and property are ignored, so each
     * property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoStoragePermissionStrings> {
        return invoke()
    }
}
