/*
 * Converts any stored version of the controller's persisted data into the current form and carries
 * the custom name over.
 */
package com.evrinor.memento.common.components

object LocalStorageControllerPersistableDataUpgrader {
    fun upgrade(data: LocalStorageControllerPersistableDataDataModelMarker): LocalStorageControllerPersistableData {
        return when (data) {
            is LocalStorageControllerPersistableDataV0 -> {
                //Reuse the drive if there is only 1 drive, otherwise fall back to the C:\ drive
                val allDrives = LocalStorageDriveHelper.allDrives
                when {
                    allDrives.size == 1 -> {
                        LocalStorageControllerPersistableData(customName = data.customName, localDrive = allDrives.single())
                    }
                    else -> {
                        // single throws when no drive is named C:\ (including an empty drive list)
                        // or when more than one drive has that name.
                        val cDrive = allDrives.single { it.name == "C:\\" }
                        LocalStorageControllerPersistableData(customName = data.customName, localDrive = cDrive)
                    }
                }
            }
            is LocalStorageControllerPersistableData -> {
                // Already in the current form, so it is returned unchanged; the when needs no else
                // branch because the marker interface is sealed.
                data
            }
        }
    }
}
