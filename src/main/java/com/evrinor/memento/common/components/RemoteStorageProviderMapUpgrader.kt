/*
 * The `when` compiles without an else only because RemoteStorageProviderMap is the marker's sole
 * subtype, so data is returned unchanged.
 */
package com.evrinor.memento.common.components

internal object RemoteStorageProviderMapUpgrader {
    fun upgrade(data: RemoteStorageProviderMapDataModelMarker): RemoteStorageProviderMap {
        return when(data) {
            is RemoteStorageProviderMap -> {
                data
            }
        }
    }
}
