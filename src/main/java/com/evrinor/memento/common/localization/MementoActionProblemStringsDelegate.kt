/*
 * Provides each `by`-delegated property with its own LocaleLazy, whose loader fetches
 * MementoActionProblemStrings for the current global locale from the strings registry.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoActionProblemStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<MementoActionProblemStrings>> {
    /**
     * Kotlin calls this once when the delegated property is initialized.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoActionProblemStrings> {
        return LocaleLazy {
            strings.value.getForLocale(MementoActionProblemStrings::class, globalLocale.value)
        }
    }
}
