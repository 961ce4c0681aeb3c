/*
 * Keeps the process-wide string provider and locale in atomic references and offers a property
 * delegate that resolves a localization module against both each time it is read.
 * initializeLocalization must run before the first lookup; switchLocale afterwards changes only
 * the locale.
 */
package com.evrinor.common.localization

import com.evrinor.utils.locale.Locale
import kotlin.properties.PropertyDelegateProvider
import kotlin.reflect.KProperty
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

/**
 * Defaults to an empty provider, so any lookup before initializeLocalization throws.
 */
val strings: AtomicRef<LocalizedStringProvider> = atomic(object : LocalizedStringProvider () {})
/**
 * Starts as en_US, the same locale the lookup falls back to.
 */
val globalLocale: AtomicRef<Locale> = atomic(Locale("en_US"))

/**
 * Sets the provider before the locale, so a reader seeing the new locale also finds its strings.
 */
fun initializeLocalization(localizedStringProvider: LocalizedStringProvider, locale: Locale) {
    strings.value =  localizedStringProvider
    globalLocale.value = locale
}

/**
 * Existing delegates pick this up on their next read, not immediately.
 */
fun switchLocale(locale: Locale) {
    // The provider stays as set by initializeLocalization; only the locale reference is swapped.
    globalLocale.value = locale
}

/**
 * Delegate for any definitions type; each read resolves MODULE in the current provider for the
 * current global locale.
 */
inline fun <reified MODULE : LocalizationDefinitions> localize(): PropertyDelegateProvider<Any?, LocaleLazy<MODULE>> {

    return object : PropertyDelegateProvider<Any?, LocaleLazy<MODULE>> {
        override fun provideDelegate(
            thisRef: Any?,
            property: KProperty<*>,
        ): LocaleLazy<MODULE> {
            return LocaleLazy<MODULE> {
                // MODULE::class is usable here only because localize is inline with a reified
                // MODULE.
                val classObject = MODULE::class
                // Provider and locale are read as two separate atomic loads, each current at the
                // moment it is read.
                val thisOrig = strings.value
                val locale = globalLocale.value
                // Falls back to en_US if the locale has no implementation; throws if MODULE has none.
                thisOrig.getForLocale<MODULE>(classObject, locale)
            }
        }
    }
}
