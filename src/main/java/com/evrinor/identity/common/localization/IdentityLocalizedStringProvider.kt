/*
 * Provides a singleton string provider backed by the common and identity localization registries.
 */
package com.evrinor.identity.common.localization

import com.evrinor.common.localization.LocalizedStringProvider
import com.evrinor.generated.localization.identity_common.IdentityCommonLocalizationRegistry
import com.evrinor.generated.localization.evrinor_common.EvrinorCommonLocalizationRegistry

object IdentityLocalizedStringProvider : LocalizedStringProvider() {
    /**
     * This runs once, on the object's first access, so both registries are added before any lookup
     * through it.
     */
    init {
        addRegistry(EvrinorCommonLocalizationRegistry)
        addRegistry(IdentityCommonLocalizationRegistry)
    }
}
