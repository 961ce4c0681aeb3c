package com.evrinor.common.localization

import com.evrinor.utils.locale.Locale
import kotlin.reflect.KClass

/**
 * Registry containing localization implementations, for all locales.
 * This is used to build [LocalizedStringProvider], which collects registries through [LocalizedStringProvider.addRegistry].
 */
abstract class StringLocalizationRegistry {
    val localizationMap: MutableMap<KClass<out LocalizationDefinitions>, MutableMap<Locale, LocalizationDefinitions>> = mutableMapOf<KClass<out LocalizationDefinitions>, MutableMap<Locale, LocalizationDefinitions>>()

    fun register(locale: Locale, moduleDefinitionBinaryString: KClass<out LocalizationDefinitions>, moduleImplementation: LocalizationDefinitions) {
        // Registering the same locale and class again replaces the earlier implementation; other
        // locales for that class are kept.
        localizationMap.getOrPut(moduleDefinitionBinaryString, { mutableMapOf<Locale, LocalizationDefinitions>() })[locale] = moduleImplementation
    }
}
