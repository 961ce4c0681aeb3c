/*
 * Supplies LocaleLazy delegates for properties holding MementoOperationStrings, loaded from the
 * strings registry for the global locale.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoOperationStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<MementoOperationStrings>> {
    /**
     * The provider is a singleton, but each call returns a fresh LocaleLazy, so properties never
     * share a delegate instance.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoOperationStrings> {
        return LocaleLazy {
            strings.value.getForLocale(MementoOperationStrings::class, globalLocale.value)
        }
    }
}
