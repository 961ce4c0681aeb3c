/*
 * Maps any marked storage-state data to the current state; current-version instances return
 * unchanged.
 */
package com.evrinor.memento.client.common.statemachine.storage

object UserFileStorageStateUpgrader {

    fun upgrade(data: UserFileStorageStateDataModelMarker): UserFileStorageState {
        return when (data) {
            is UserFileStorageState -> {
                data
            }
        }
    }
}
