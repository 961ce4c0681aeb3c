/*
 * List-level checks over operation trackers. JvmName exposes both functions to Java as static
 * methods of SubMachineOperationTrackingKt.
 */
@file:JvmName("SubMachineOperationTrackingKt")

package com.evrinor.common.statemachine

/**
 * Visits every tracker without stopping early. An empty list returns false.
 */
fun List<SubMachineOperationTracking<out OperationDescription>>.runningOperationsPresent(): Boolean {
    var runningOperationExist = false
    this.forEach {
        if(it.runningOperations().isNotEmpty()) {
            runningOperationExist = true
        }
    }

    return runningOperationExist
}

/**
 * True if any tracker has running or completed operations; for example, one tracker holding only
 * completed operations gives true.
 */
fun List<SubMachineOperationTracking<out OperationDescription>>.anyOperationsPresent(): Boolean {
    var operationsPresent = false
    this.forEach {
        if(it.runningOperations().isNotEmpty()) {
            operationsPresent = true
        }
        if(it.completedOperations().isNotEmpty()) {
            operationsPresent = true
        }
    }

    return operationsPresent
}
