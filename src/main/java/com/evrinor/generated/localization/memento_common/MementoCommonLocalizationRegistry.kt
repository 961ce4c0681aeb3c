/*
 * Registers the memento module's localized string objects with a StringLocalizationRegistry,
 * filing each one under a locale and the class of its strings type. The entries are added in the
 * init block, which Kotlin runs once on first access to MementoCommonLocalizationRegistry. Most
 * types are registered for en_US only. MementoActionProblemStrings, MementoDrawablesStrings,
 * MementoFileBrowserScreenStrings and MementoOperationStrings also get a de_DE object.
 */
package com.evrinor.generated.localization.memento_common

import com.evrinor.common.localization.StringLocalizationRegistry
import com.evrinor.memento.common.localization.AboutMementoStrings
import com.evrinor.memento.common.localization.AboutMementoStringsEnUs
import com.evrinor.memento.common.localization.AccountManagementStringEnUs
import com.evrinor.memento.common.localization.AccountManagementStrings
import com.evrinor.memento.common.localization.ImpressumStrings
import com.evrinor.memento.common.localization.ImpressumStringsEnUs
import com.evrinor.memento.common.localization.MementoActionProblemStrings
import com.evrinor.memento.common.localization.MementoActionProblemStringsDeDe
import com.evrinor.memento.common.localization.MementoActionProblemStringsEnUs
import com.evrinor.memento.common.localization.MementoAddRemoteStorageStrings
import com.evrinor.memento.common.localization.MementoAddRemoteStorageStringsEnUs
import com.evrinor.memento.common.localization.MementoCommonStrings
import com.evrinor.memento.common.localization.MementoCommonStringsEnUs
import com.evrinor.memento.common.localization.MementoCrashDialogStrings
import com.evrinor.memento.common.localization.MementoCrashDialogStringsEnUs
import com.evrinor.memento.common.localization.MementoCreateUserExceptionStrings
import com.evrinor.memento.common.localization.MementoCreateUserExceptionStringsEnUs
import com.evrinor.memento.common.localization.MementoDeviceManagementStrings
import com.evrinor.memento.common.localization.MementoDeviceManagementStringsEnUs
import com.evrinor.memento.common.localization.MementoDrawablesStrings
import com.evrinor.memento.common.localization.MementoDrawablesStringsDeDe
import com.evrinor.memento.common.localization.MementoDrawablesStringsEnUs
import com.evrinor.memento.common.localization.MementoFileBrowserScreenStrings
import com.evrinor.memento.common.localization.MementoFileBrowserScreenStringsDeDe
import com.evrinor.memento.common.localization.MementoFileBrowserScreenStringsEnUs
import com.evrinor.memento.common.localization.MementoOperationStrings
import com.evrinor.memento.common.localization.MementoOperationStringsDeDe
import com.evrinor.memento.common.localization.MementoOperationStringsEnUs
import com.evrinor.memento.common.localization.MementoSearchStrings
import com.evrinor.memento.common.localization.MementoSearchStringsEnUs
import com.evrinor.memento.common.localization.MementoSettingsScreenStrings
import com.evrinor.memento.common.localization.MementoStoragePermissionStrings
import com.evrinor.memento.common.localization.MementoStoragePermissionStringsEnUs
import com.evrinor.memento.common.localization.MementoStringsEnUs
import com.evrinor.memento.common.localization.MementoSyncChangesStrings
import com.evrinor.memento.common.localization.MementoSyncChangesStringsEnUs
import com.evrinor.memento.common.localization.MementoUserStorageSubMachineStrings
import com.evrinor.memento.common.localization.MementoUserSubMachineStringEnUs
import com.evrinor.memento.common.localization.MementoUserSubMachineStrings
import com.evrinor.memento.common.localization.RemoteStorageSubMachineStringsEnUs
import com.evrinor.utils.locale.Locale

/**
 * A single lazily created instance. Nothing below is registered until code first touches this
 * object.
 */
object MementoCommonLocalizationRegistry : StringLocalizationRegistry() {
    init {
        // Calls are ordered alphabetically by key type name, from AboutMementoStrings to
        // MementoUserSubMachineStrings. Where a key has two locales, the en_US call comes before
        // the de_DE one.
        register(
            Locale("en_US"),
            AboutMementoStrings::class,
            AboutMementoStringsEnUs
        )
        // The key type is AccountManagementStrings (plural), while the object filed under it is
        // AccountManagementStringEnUs (singular). Both are imported under exactly these names.
        register(
            Locale("en_US"),
            AccountManagementStrings::class,
            AccountManagementStringEnUs
        )
        register(
            Locale("en_US"),
            ImpressumStrings::class,
            ImpressumStringsEnUs
        )
        // MementoActionProblemStrings is the first of the four types in this file that carry a
        // de_DE object next to the en_US one.
        register(
            Locale("en_US"),
            MementoActionProblemStrings::class,
            MementoActionProblemStringsEnUs
        )
        register(
            Locale("de_DE"),
            MementoActionProblemStrings::class,
            MementoActionProblemStringsDeDe
        )
        register(
            Locale("en_US"),
            MementoAddRemoteStorageStrings::class,
            MementoAddRemoteStorageStringsEnUs
        )
        register(
            Locale("en_US"),
            MementoCommonStrings::class,
            MementoCommonStringsEnUs
        )
        register(
            Locale("en_US"),
            MementoCrashDialogStrings::class,
            MementoCrashDialogStringsEnUs
        )
        register(
            Locale("en_US"),
            MementoCreateUserExceptionStrings::class,
            MementoCreateUserExceptionStringsEnUs
        )
        register(
            Locale("en_US"),
            MementoDeviceManagementStrings::class,
            MementoDeviceManagementStringsEnUs
        )
        // MementoDrawablesStrings, MementoFileBrowserScreenStrings and MementoOperationStrings,
        // from here down, each take two consecutive calls: en_US then de_DE.
        register(
            Locale("en_US"),
            MementoDrawablesStrings::class,
            MementoDrawablesStringsEnUs
        )
        register(
            Locale("de_DE"),
            MementoDrawablesStrings::class,
            MementoDrawablesStringsDeDe
        )
        register(
            Locale("en_US"),
            MementoFileBrowserScreenStrings::class,
            MementoFileBrowserScreenStringsEnUs
        )
        register(
            Locale("de_DE"),
            MementoFileBrowserScreenStrings::class,
            MementoFileBrowserScreenStringsDeDe
        )
        register(
            Locale("en_US"),
            MementoOperationStrings::class,
            MementoOperationStringsEnUs
        )
        register(
            Locale("de_DE"),
            MementoOperationStrings::class,
            MementoOperationStringsDeDe
        )
        // From here to the end, every key is registered for en_US only.
        register(
            Locale("en_US"),
            MementoSearchStrings::class,
            MementoSearchStringsEnUs
        )
        // The key here is MementoSettingsScreenStrings, but the object filed under it is
        // MementoStringsEnUs. Because entries are keyed by class, MementoStringsEnUs is reachable
        // only under MementoSettingsScreenStrings.
        register(
            Locale("en_US"),
            MementoSettingsScreenStrings::class,
            MementoStringsEnUs
        )
        register(
            Locale("en_US"),
            MementoStoragePermissionStrings::class,
            MementoStoragePermissionStringsEnUs
        )
        register(
            Locale("en_US"),
            MementoSyncChangesStrings::class,
            MementoSyncChangesStringsEnUs
        )
        // The object filed under MementoUserStorageSubMachineStrings is
        // RemoteStorageSubMachineStringsEnUs, whose name does not follow the key's. Renaming or
        // replacing either one means updating this pairing by hand.
        register(
            Locale("en_US"),
            MementoUserStorageSubMachineStrings::class,
            RemoteStorageSubMachineStringsEnUs
        )
        // The last entry pairs MementoUserSubMachineStrings with the singular-named
        // MementoUserSubMachineStringEnUs. It is a different key from
        // MementoUserStorageSubMachineStrings just above.
        register(
            Locale("en_US"),
            MementoUserSubMachineStrings::class,
            MementoUserSubMachineStringEnUs
        )

    }
}
