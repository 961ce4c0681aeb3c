/*
 * Serializable mirror of SubMachineOperationTracking's four fields. toOriginal rebuilds a tracker
 * from them, and the companion factory builds a clone from a live tracker. The maps are passed
 * through by reference.
 */
package com.evrinor.common.statemachine

import com.evrinor.utils.versioning.DataClassClone
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SubMachineOperationTrackingClone<OPERATION : OperationDescription> (
        val operationsLabel: String,
        val runningOperationsMap: Map<UInt, OPERATION> = mutableMapOf(),
        val completedOperationsMap: Map<UInt, Triple<OPERATION, OperationStatus, String>> = mutableMapOf(),
        val adHocNotifications: Map<UInt, Pair<String, Instant>> = mapOf()
) : DataClassClone<SubMachineOperationTracking<OPERATION>> {
    /**
     * Hands the stored maps to the SubMachineOperationTracking constructor in declaration order:
     * label, running, completed, notifications.
     */
    override fun toOriginal(): SubMachineOperationTracking<OPERATION> {
        return SubMachineOperationTracking(
                operationsLabel,
                runningOperationsMap,
                completedOperationsMap,
                adHocNotifications
        )
    }

    companion object {
        /**
         * Accepts a tracker of any OperationDescription subtype through the out projection. The
         * result is typed to plain OperationDescription, so the concrete operation type is lost.
         */
        fun fromOriginalSubMachineOperationTracking(original: SubMachineOperationTracking<out OperationDescription>): DataClassClone<SubMachineOperationTracking<OperationDescription>> {
            return SubMachineOperationTrackingClone<OperationDescription>(
                    original.operationsLabel,
                    original.runningOperationsMap,
                    original.completedOperationsMap,
                    original.adHocNotifications
            )
        }
    }
}
