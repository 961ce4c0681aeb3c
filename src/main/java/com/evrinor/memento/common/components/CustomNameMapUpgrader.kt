/*
 * Maps any custom name map version to CustomNameMap and returns current ones unchanged.
 */
package com.evrinor.memento.common.components

object CustomNameMapUpgrader {
    fun upgrade(data: CustomNameMapDataModelMarker): CustomNameMap {
        return when (data) {
            is CustomNameMap -> data
        }
    }
}
