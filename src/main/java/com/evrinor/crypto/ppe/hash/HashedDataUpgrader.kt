/*
 * Maps a marker value to HashedData; the one sealed case is returned unchanged.
 */
package com.evrinor.crypto.ppe.hash

object HashedDataUpgrader {
    fun upgrade(data: HashedDataDataModelMarker): HashedData {
        return when (data) {
            is HashedData -> data
        }
    }
}
