/*
 * Delegates properties to a new LocaleLazy that wraps MementoCreateUserExceptionStringsLookup,
 * which reads the current locale each time it is invoked.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocaleLazy
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty

object MementoCreateUserExceptionStringsProvider : PropertyDelegateProvider<Any?, LocaleLazy<MementoCreateUserExceptionStrings>> {
    /**
     * Generic types are erased, so the function-type cast below is unchecked and always passes;
     * the lookup's own cast is what enforces the result type.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): LocaleLazy<MementoCreateUserExceptionStrings> {
            return LocaleLazy (MementoCreateUserExceptionStringsLookup as () -> MementoCreateUserExceptionStrings)
    }

}
