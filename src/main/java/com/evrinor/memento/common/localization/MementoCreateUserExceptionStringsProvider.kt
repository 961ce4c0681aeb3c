/*
 * Hands out LocaleLazy instances built on MementoCreateUserExceptionStringsLoader, either through
 * a direct call or through Kotlin's by keyword on a property.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoCreateUserExceptionStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoCreateUserExceptionStrings>> {
    operator fun invoke(): LocaleLazy<MementoCreateUserExceptionStrings> = LocaleLazy(MementoCreateUserExceptionStringsLoader)
    /**
     * Kotlin calls this once per delegated property; thisRef and property are ignored, so each
     * property gets its own new LocaleLazy.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoCreateUserExceptionStrings> {
        return invoke()
    }
}
