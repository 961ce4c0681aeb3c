package com.evrinor.memento.common.components

import kotlinx.serialization.Serializable

/**
 * Version 0 of the persisted local storage data: only the custom name, no drive.
 */
@Serializable
data class LocalStorageControllerPersistableDataV0(
    val customName: String = "",
) : LocalStorageControllerPersistableDataDataModelMarker
