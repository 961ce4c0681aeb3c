/*
 * Version 0 stored shape of sub-machine operation tracking, decoded and then upgraded by the
 * versioned serializer.
 */
package com.evrinor.common.statemachine

import kotlinx.serialization.Serializable

/**
 * Ad hoc notifications here carry only text, keyed by number.
 */
@Serializable
data class SubMachineOperationTrackingV0<OPERATION: OperationDescription>(
    val operationsLabel: String,
    val runningOperationsMap: MutableMap<UInt, OPERATION> = mutableMapOf(),
    val completedOperationsMap: MutableMap<UInt, Triple<OPERATION, OperationStatus, String>> = mutableMapOf(),
    val adHocNotifications: Map<UInt, String> = mapOf()
): SubMachineOperationTrackingDataModelMarker
