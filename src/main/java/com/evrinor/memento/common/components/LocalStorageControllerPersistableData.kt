/*
 * Holds the current persisted settings of a local storage controller: a custom name that defaults
 * to empty, and the chosen local drive.
 */
package com.evrinor.memento.common.components

import com.evrinor.generated.serialization.versioned.memento_common.LocalStorageControllerPersistableDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

@Serializable(with = LocalStorageControllerPersistableDataDataModelMarkerSerializer::class)
data class LocalStorageControllerPersistableData (
    val customName: String = "",
    val localDrive: LocalDrive,
) : LocalStorageControllerPersistableDataDataModelMarker
