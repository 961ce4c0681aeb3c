/*
 * Maps any marker subtype to ServerBasicUsageInfo; the sole subtype returns unchanged, so the
 * sealed when needs no else.
 */
package com.evrinor.common.usecase.monitoring

object ServerBasicUsageInfoUpgrader {
    fun upgrade(data: ServerBasicUsageInfoDataDataModelMarker): ServerBasicUsageInfo {
        return when(data) {
            is ServerBasicUsageInfo -> {
                data
            }
        }
    }
}
