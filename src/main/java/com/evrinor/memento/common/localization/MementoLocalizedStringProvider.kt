/*
 * Sets up the app's single string provider by adding three generated localization registries: the
 * Evrinor common, identity and Memento ones, in that order. The adding happens once, in the
 * object's initializer, the first time MementoLocalizedStringProvider is accessed.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizedStringProvider
import com.evrinor.generated.localization.identity_common.IdentityCommonLocalizationRegistry
import com.evrinor.generated.localization.evrinor_common.EvrinorCommonLocalizationRegistry
import com.evrinor.generated.localization.memento_common.MementoCommonLocalizationRegistry

object MementoLocalizedStringProvider: LocalizedStringProvider() {
    init {
        addRegistry(EvrinorCommonLocalizationRegistry)
        addRegistry(IdentityCommonLocalizationRegistry)
        addRegistry(MementoCommonLocalizationRegistry)
    }
}
