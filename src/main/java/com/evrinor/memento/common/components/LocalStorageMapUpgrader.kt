/*
 * Maps any stored version of the local storage map to the current LocalStorageMap; with only one
 * version, the input is returned unchanged.
 */
package com.evrinor.memento.common.components

object LocalStorageMapUpgrader {
    /**
     * LocalStorageMap is the only version, so it is returned unchanged.
     */
    fun upgrade(data: LocalStorageMapDataModelMarker): LocalStorageMap {
        return when (data) {
            is LocalStorageMap -> data
        }
    }
}
