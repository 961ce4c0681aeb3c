/*
 * Copies the generated registry's class-to-locale map into the provider's empty map when the
 * provider is built, so lookups work at once.
 */
package com.evrinor.common.localization

import com.evrinor.generated.localization.evrinor_common.EvrinorCommonLocalizationRegistry

/**
 * Provider preloaded with EvrinorCommonLocalizationRegistry at construction.
 */
class EvrinorLocalizedStringProvider : LocalizedStringProvider() {

    init {
        addRegistry(EvrinorCommonLocalizationRegistry)
    }
}
