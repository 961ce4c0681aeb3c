/*
 * Converts any sync state variant into the current MementoUserSyncState.
 */
package com.evrinor.memento.common.usecase.user

object MementoUserSyncStateUpgrader {
    fun upgrade(data: MementoUserSyncStateDataModelMarker): MementoUserSyncState {
        // The when needs no else branch because the marker is sealed, so a new variant forces a
        // branch here.
        return when(data) {
            is MementoUserSyncState -> data
        }
    }
}
