/*
 * Delegates properties to a new LocaleLazy that wraps MementoDeviceManagementStringsLookup, which
 * reads the current locale each time it is invoked.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoDeviceManagementStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoDeviceManagementStrings>> {
    /**
     * Generic types are erased, so the function-type cast below is unchecked and always passes;
     * the lookup's own cast enforces the result type.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoDeviceManagementStrings> {
            return LocaleLazy (MementoDeviceManagementStringsLookup as () -> MementoDeviceManagementStrings)
    }

}
