/*
 * Maps each supported storage provider type to the icon and add-storage label shown for it. Both
 * functions use exhaustive when expressions, so a new enum value fails compilation until a branch
 * is added to each. The two functions differ only for TEST: the icon lookup throws, while the
 * description falls back to a fixed label and the app logo.
 */
package com.evrinor.memento.client.compose.screens

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

/**
 * Returns the same drawable that composeDescription pairs with each real provider; the two
 * mappings are kept in step only by hand.
 */
fun getIconForController(storageController: SupportedStorageProviderType): EvriNorDrawable {
    return when (storageController) {
        SupportedStorageProviderType.GOOGLE_GDRIVE -> {
            MementoDrawables.googleDriveLogoSvg
        }
        SupportedStorageProviderType.MICROSOFT_ONEDRIVE -> {
            MementoDrawables.onedriveLogo
        }
        SupportedStorageProviderType.DROPBOX -> {
            MementoDrawables.dropboxLogo
        }
        SupportedStorageProviderType.LOCAL -> {
            MementoDrawables.hardDiskIcon
        }
        SupportedStorageProviderType.TEST -> {
            // Callers must not pass TEST here; composeDescription is the mapping that accepts it.
            throw RuntimeException("Test storage provider type has no icon")
        }
    }
}

fun SupportedStorageProviderType.composeDescription(): RemoteProviderComposeDescription {
    return when (this) {
        SupportedStorageProviderType.GOOGLE_GDRIVE -> {
            // The label is wrapped in a lambda, so the string property is read each time
            // addStorageString is invoked, not when the description is built.
            RemoteProviderComposeDescription({ MementoStrings.mementoAddRemoteStorageStrings.addGdrive}, MementoDrawables.googleDriveLogoSvg)
        }
        SupportedStorageProviderType.MICROSOFT_ONEDRIVE -> {
            RemoteProviderComposeDescription({ MementoStrings.mementoAddRemoteStorageStrings.addOneDrive}, MementoDrawables.onedriveLogo)
        }
        SupportedStorageProviderType.DROPBOX -> {
            RemoteProviderComposeDescription({ MementoStrings.mementoAddRemoteStorageStrings.addDropbox}, MementoDrawables.dropboxLogo)
        }
        SupportedStorageProviderType.LOCAL -> {
            RemoteProviderComposeDescription({ MementoStrings.mementoAddRemoteStorageStrings.addLocalDrive}, MementoDrawables.hardDiskIcon)
        }
        SupportedStorageProviderType.TEST -> {
            // TEST gets an unlocalized label and the generic app logo instead of a
            // provider-specific string and icon.
            RemoteProviderComposeDescription({ "TEST"}, MementoDrawables.mementoLogo)
        }
    }
}
