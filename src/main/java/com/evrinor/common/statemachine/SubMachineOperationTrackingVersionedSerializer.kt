/*
 * Reads sub-machine operation tracking data across stored versions. The base VersionedSerializer
 * treats the clone serializer as version 1 and uses the V0 serializer for older data. Upgrade
 * turns any decoded model into the current type, and deserialize wraps the base decoding with a
 * fallback.
 */
package com.evrinor.common.statemachine

import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.VersionedSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder

/**
 * Both version serializers are built from the same concrete operation serializer, so operation
 * entries decode the same way in each version.
 */
class SubMachineOperationTrackingVersionedSerializer(concreteSerializer: KSerializer<OperationDescription>) :
    VersionedSerializer<SubMachineOperationTrackingDataModelMarker, SubMachineOperationTracking<*>>(
        descriptorName = "SubMachineOperationTracking",
        latestVersionCloneSerializer = SubMachineOperationTrackingClone.serializer(concreteSerializer) as KSerializer<DataClassClone<SubMachineOperationTracking<*>>>,
        latestVersion = 1u,
        versionToSerializerMap = mapOf(
            0u to SubMachineOperationTrackingV0.serializer(concreteSerializer)
        ),
        originalToCloneCreator = {
            SubMachineOperationTrackingClone.fromOriginalSubMachineOperationTracking(it)
        }
    ) {

    override fun upgrade(data: SubMachineOperationTrackingDataModelMarker): SubMachineOperationTracking<*> {
        // Data already of the current type is returned unchanged.
        val upgradedDataModel = when (data) {
            is SubMachineOperationTracking<*> -> data
            is SubMachineOperationTrackingV0<*> -> {
                println("UPGRADING $data")
                // Running and completed maps pass through as they are. Each ad hoc notification is
                // given Instant.DISTANT_PAST as its time, because V0 stored no time.
                SubMachineOperationTracking(
                    operationsLabel = data.operationsLabel,
                    runningOperationsMap = data.runningOperationsMap,
                    completedOperationsMap = data.completedOperationsMap,
                    adHocNotifications = data.adHocNotifications.mapValues { Pair(it.value, Instant.DISTANT_PAST) }
                )
            }
        }
        return upgradedDataModel
    }

    override fun deserialize(decoder: Decoder): SubMachineOperationTracking<*> {
        // Unreadable data falls back to an empty tracking instead of failing
        val deserialized = try {
            super.deserialize(decoder)
        } catch (e: Exception) {
            // Any Exception thrown by the base decoding is caught here, so callers get this empty
            // tracking instead of the exception.
            SubMachineOperationTracking<OperationDescription>(
                operationsLabel = "",
                runningOperationsMap = mapOf(),
                completedOperationsMap = mapOf(),
                adHocNotifications = mapOf()
            )
        }
        return deserialized

    }
}
