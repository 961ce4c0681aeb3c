/*
 * Supplies property delegates by wrapping MementoCrashDialogStringsLoader in a new LocaleLazy on
 * every invoke or provideDelegate call, so separate properties never share one LocaleLazy
 * instance.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy

import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

internal object MementoCrashDialogStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoCrashDialogStrings>> {
    operator fun invoke(): LocaleLazy<MementoCrashDialogStrings> = LocaleLazy(MementoCrashDialogStringsLoader)
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoCrashDialogStrings> {
        return invoke()
    }
}
