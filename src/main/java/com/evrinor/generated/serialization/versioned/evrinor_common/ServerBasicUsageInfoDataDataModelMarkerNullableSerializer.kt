/*
 * Sets up a nullable versioned serializer for ServerBasicUsageInfoDataDataModelMarker. It goes
 * through the generated nullable ServerBasicUsageInfo clone, and ServerBasicUsageInfoUpgrader
 * produces the ServerBasicUsageInfo result.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfo
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfoDataDataModelMarker
import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfoUpgrader
import com.evrinor.utils.versioning.NullableVersionedSerializer
import kotlinx.serialization.builtins.nullable

object ServerBasicUsageInfoDataDataModelMarkerNullableSerializer : NullableVersionedSerializer<ServerBasicUsageInfoDataDataModelMarker, ServerBasicUsageInfo>(
    descriptorName = "ServerBasicUsageInfoDataDataModelMarker",
    latestVersionCloneSerializer = VersionedSerializationGeneratedServerBasicUsageInfoNullable.serializer().nullable,
    latestVersion = 0u,
    versionToSerializerMap = mapOf(
        
    ),
    originalToCloneCreator = VersionedSerializationGeneratedServerBasicUsageInfoNullable::fromOriginal) {
    /**
     * Hands the marker to ServerBasicUsageInfoUpgrader, which produces the ServerBasicUsageInfo
     * that this serializer returns.
     */
    override fun upgrade(data: ServerBasicUsageInfoDataDataModelMarker): ServerBasicUsageInfo {
        return ServerBasicUsageInfoUpgrader.upgrade(data)
    }
}
