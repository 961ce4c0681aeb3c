/*
 * Mirrors the non-nullable clone's fields but is typed over ServerBasicUsageInfo?, so an absent
 * value can pass through. fromOriginal returns null for null input rather than building a clone,
 * and otherwise passes the same three fields across by name.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.usecase.monitoring.ServerBasicUsageInfo
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
public data class VersionedSerializationGeneratedServerBasicUsageInfoNullable(
    public val reportStartTime: Instant,
    public val reportEndTime: Instant,
    public val systemLoadAverage: Double,
) : DataClassClone<ServerBasicUsageInfo?> {
    /**
     * The return is never null here; the nullable type only matches
     * DataClassClone<ServerBasicUsageInfo?>.
     */
    public override fun toOriginal(): ServerBasicUsageInfo? {
        val original = ServerBasicUsageInfo(reportStartTime =  reportStartTime, reportEndTime =  reportEndTime, systemLoadAverage =  systemLoadAverage)
        return original
    }
    public companion object : DataClassCloneCreator<ServerBasicUsageInfo?> {
        public override fun fromOriginal(original: ServerBasicUsageInfo?): VersionedSerializationGeneratedServerBasicUsageInfoNullable? {
            // Callers must handle a null result, because a null original yields null, not an
            // object with default fields.
            if(original == null) {
                return null
                        
                }
            
            // After the null check, original is smart-cast to non-null, so its fields can be read
            // without safe calls.
            val clone = VersionedSerializationGeneratedServerBasicUsageInfoNullable(reportStartTime =  original.reportStartTime, reportEndTime =  original.reportEndTime, systemLoadAverage =  original.systemLoadAverage)
            return clone
        }
    }
}
