/*
 * Holds one usage report, a time window plus a load average, serialized with both instants as
 * ISO-8601 strings; the upgrader's exhaustive when shows it is the sole subtype of its sealed
 * marker.
 */
package com.evrinor.common.usecase.monitoring

import com.evrinor.common.model.general.Transmittable
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class ServerBasicUsageInfo(
        @Serializable(with = InstantIso8601Serializer::class)
        val reportStartTime: Instant,
        @Serializable(with = InstantIso8601Serializer::class)
        val reportEndTime: Instant,
        val systemLoadAverage: Double,
)  : Transmittable, ServerBasicUsageInfoDataDataModelMarker
