/*
 * Delegates every property declared with by on this object to a new LocaleLazy that wraps
 * MementoStoragePermissionStringsLookup.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoStoragePermissionStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoStoragePermissionStrings>> {
    /**
     * Generic types are erased, so the function-type cast below is unchecked and always passes at
     * runtime; a wrong element type would surface only where a value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoStoragePermissionStrings> {
            return LocaleLazy (MementoStoragePermissionStringsLookup as () -> MementoStoragePermissionStrings)
    }

}
