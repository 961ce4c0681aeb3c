/*
 * Caches a localization object and rebuilds it whenever globalLocale differs from the recorded
 * locale. That locale is recorded when the delegate is built and again after each rebuild. Until
 * the first change, reads use a value built once on demand.
 */
package com.evrinor.common.localization

import com.evrinor.utils.locale.Locale
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LocaleLazy<T : LocalizationDefinitions>(val initializer: () -> T) : ReadOnlyProperty<Any?, T> {

    private val lazyValue by lazy { initializer() }
    private val updatedValue: AtomicRef<T?> = atomic(null)
    private val currentLocale: AtomicRef<Locale> = atomic(globalLocale.value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (currentLocale.value != globalLocale.value) {
            println("Old Locale ${currentLocale.value}")
            updatedValue.value = initializer()

            println("New locale ${globalLocale.value}")
            currentLocale.getAndSet(globalLocale.value)
        }
        // After any locale change, updatedValue is never null again, so it always takes precedence
        // over the lazy value.
        return updatedValue.value ?: lazyValue
    }
}
