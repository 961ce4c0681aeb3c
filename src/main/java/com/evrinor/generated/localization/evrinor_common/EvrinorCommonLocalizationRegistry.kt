/*
 * Registers the shared common string types with StringLocalizationRegistry, filing each one under
 * a locale and the class of its strings type. All entries are added in the object's init block.
 * Kotlin runs that block once, the first time the object is accessed.
 */
package com.evrinor.generated.localization.evrinor_common

import com.evrinor.common.localization.CommonExceptionStringEnUs
import com.evrinor.common.localization.CommonExceptionStrings
import com.evrinor.common.localization.CommonExceptionsStrings
import com.evrinor.common.localization.CommonExceptionsStringsDeDe
import com.evrinor.common.localization.CommonExceptionsStringsEnUs
import com.evrinor.common.localization.EvriNorDrawablesStrings
import com.evrinor.common.localization.EvriNorDrawablesStringsDeDe
import com.evrinor.common.localization.EvriNorDrawablesStringsEnUs
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.localization.OAuth2RelatedStrings
import com.evrinor.common.localization.OAuth2RelatedStringsEnUs
import com.evrinor.common.localization.ProgressCardStrings
import com.evrinor.common.localization.ProgressCardStringsDeDe
import com.evrinor.common.localization.ProgressCardStringsEnUs
import com.evrinor.common.localization.StringLocalizationRegistry
import com.evrinor.utils.locale.Locale

object EvrinorCommonLocalizationRegistry : StringLocalizationRegistry() {
    /**
     * Each register call takes the locale first, then the KClass that serves as the key, then the
     * object that supplies that locale's text.
     */
    init {
        // CommonExceptionStrings (singular) and CommonExceptionsStrings (plural) are two different
        // key classes, so they get separate entries. The singular one is registered for en_US
        // only.
        register(
            Locale("en_US"),
            CommonExceptionStrings::class,
            CommonExceptionStringEnUs
        )
        register(
            Locale("en_US"),
            CommonExceptionsStrings::class,
            CommonExceptionsStringsEnUs
        )
        register(
            Locale("de_DE"),
            CommonExceptionsStrings::class,
            CommonExceptionsStringsDeDe
        )
        register(
            Locale("en_US"),
            EvriNorDrawablesStrings::class,
            EvriNorDrawablesStringsEnUs
        )
        register(
            Locale("de_DE"),
            EvriNorDrawablesStrings::class,
            EvriNorDrawablesStringsDeDe
        )
        // The key is the nested CommonStrings type inside EvriNorStrings, not EvriNorStrings
        // itself. Lookups must use that same nested class.
        register(
            Locale("en_US"),
            EvriNorStrings.CommonStrings::class,
            EvriNorStrings.CommonStringsEnUs
        )
        // OAuth2RelatedStrings has only an en_US object in this registry; no de_DE entry is
        // registered for it.
        register(
            Locale("en_US"),
            OAuth2RelatedStrings::class,
            OAuth2RelatedStringsEnUs
        )
        // ProgressCardStrings is registered for both locales, with the en_US call before the de_DE
        // one, the same pattern as the other two-locale types in this file.
        register(
            Locale("en_US"),
            ProgressCardStrings::class,
            ProgressCardStringsEnUs
        )
        register(
            Locale("de_DE"),
            ProgressCardStrings::class,
            ProgressCardStringsDeDe
        )
    }
}
