/*
 * Holds a serializable copy of the three fields of ServerBasicUsageInfo and converts in both
 * directions. toOriginal builds a ServerBasicUsageInfo from this object, and the companion's
 * fromOriginal builds this object from one. Each field is passed by name with no change, so one
 * conversion followed by the other gives back equal field values.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfo
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
public data class VersionedSerializationGeneratedServerBasicUsageInfo(
    public val reportStartTime: Instant,
    public val reportEndTime: Instant,
    public val systemLoadAverage: Double,
) : DataClassClone<ServerBasicUsageInfo> {
    public override fun toOriginal(): ServerBasicUsageInfo {
        val original = ServerBasicUsageInfo(reportStartTime =  reportStartTime, reportEndTime =  reportEndTime, systemLoadAverage =  systemLoadAverage)
        return original
    }
    /**
     * The companion implements DataClassCloneCreator, so code can make a clone without first
     * having an instance.
     */
    public companion object : DataClassCloneCreator<ServerBasicUsageInfo> {
        public override fun fromOriginal(original: ServerBasicUsageInfo): VersionedSerializationGeneratedServerBasicUsageInfo {
            val clone = VersionedSerializationGeneratedServerBasicUsageInfo(reportStartTime =  original.reportStartTime, reportEndTime =  original.reportEndTime, systemLoadAverage =  original.systemLoadAverage)
            return clone
        }
    }
}
