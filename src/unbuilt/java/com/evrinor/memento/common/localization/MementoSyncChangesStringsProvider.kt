/*
 * Delegates properties to a new LocaleLazy that wraps MementoSyncChangesStringsLookup, which reads
 * the current locale each time it is invoked.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoSyncChangesStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoSyncChangesStrings>> {
    /**
     * The function-type cast is unchecked under erasure; the lookup's own cast enforces the result
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoSyncChangesStrings> {
            return LocaleLazy (MementoSyncChangesStringsLookup as () -> MementoSyncChangesStrings)
    }

}
