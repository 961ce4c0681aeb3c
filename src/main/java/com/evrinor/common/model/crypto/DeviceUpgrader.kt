/*
 * Converts a DeviceDataModelMarker into a Device and returns a Device as it is.
 */
package com.evrinor.common.model.crypto

object DeviceUpgrader {
    fun upgrade(data: DeviceDataModelMarker): Device {
        return when(data) {
            is Device -> {
                data
            }
        }
    }
}
