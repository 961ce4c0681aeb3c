/*
 * Sets up the non-null versioned serializer for ServerBasicUsageInfoDataDataModelMarker. It uses
 * the generated ServerBasicUsageInfo clone serializer at version 0, and
 * ServerBasicUsageInfoUpgrader produces the ServerBasicUsageInfo.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfo
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfoDataDataModelMarker
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfoUpgrader
import com.evrinor.utils.versioning.VersionedSerializer

object ServerBasicUsageInfoDataDataModelMarkerSerializer : VersionedSerializer<ServerBasicUsageInfoDataDataModelMarker, ServerBasicUsageInfo>(
    descriptorName = "ServerBasicUsageInfoDataDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedServerBasicUsageInfo.serializer(),
    latestVersion = 0u,
    versionToSerializerMap = mapOf(
        
    ),
    originalToCloneCreator = VersionedSerializationGeneratedServerBasicUsageInfo::fromOriginal) {
    /**
     * The return type is ServerBasicUsageInfo, not the marker type, so the upgrader's result is
     * the decoded value handed back.
     */
    override fun upgrade(data: ServerBasicUsageInfoDataDataModelMarker): ServerBasicUsageInfo {
        return ServerBasicUsageInfoUpgrader.upgrade(data)
    }
}
