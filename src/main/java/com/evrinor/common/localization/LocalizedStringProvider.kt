package com.evrinor.common.localization

import com.evrinor.utils.locale.Locale
import kotlin.reflect.KClass

abstract class LocalizedStringProvider {
    /**
     * Keyed by definitions class, then by locale, to one implementation instance.
     */
    val localizationMap: MutableMap<KClass<out LocalizationDefinitions>, MutableMap<Locale, LocalizationDefinitions>> = mutableMapOf()

    fun addRegistry(registry: StringLocalizationRegistry) {
        // Whole per-class maps are replaced, so a later registry with the same class discards all
        // earlier locales for it.
        localizationMap.putAll(registry.localizationMap)
    }

    @Suppress("UNCHECKED_CAST")
    inline fun <reified MODULE : LocalizationDefinitions>getForLocale(name: KClass<out LocalizationDefinitions>, locale: Locale) : MODULE {
        // Falls back to en_US for a locale with no implementation; throws if the class is not
        // registered.
        return (localizationMap[name]!![locale] ?: localizationMap[name]!![Locale("en_US")]!!) as MODULE
    }
}
