/*
 * Gives `by` properties a LocaleLazy delegate that loads MementoUserStorageSubMachineStrings from
 * the shared strings registry for whatever globalLocale holds when the loader runs.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import com.evrinor.common.localization.globalLocale
import com.evrinor.common.localization.strings
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoUserStorageSubMachineStringsDelegate: PropertyDelegateProvider<Any?, LocaleLazy<MementoUserStorageSubMachineStrings>> {
    /**
     * Called once per delegated property at initialization; the returned delegate belongs to that
     * property alone.
     */
    override fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoUserStorageSubMachineStrings> {
        return LocaleLazy {
            strings.value.getForLocale(MementoUserStorageSubMachineStrings::class, globalLocale.value)
        }
    }
}
