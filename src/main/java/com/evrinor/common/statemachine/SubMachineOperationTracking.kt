/*
 * Keeps an immutable record of operations running in a sub-machine, the last operations that
 * finished with their status and message, and text notifications that carry an expiry. Every
 * change returns a new copy through the data class copy, so callers must keep the returned
 * instance. An operation gets a random UInt id from addOperation, can be changed by
 * updateOperation, and moves to the completed map in completeOperation. The remaining methods read
 * either map by type, by enum name, by id or by predicate, and the runIf helpers run a block only
 * when exactly one entry matches.
 */
package com.evrinor.common.statemachine

import kotlin.random.Random
import kotlin.random.nextUInt
import kotlin.reflect.KClass
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SubMachineOperationTracking<OPERATION : OperationDescription>(
    val operationsLabel: String,
    val runningOperationsMap: Map<UInt, OPERATION> = mutableMapOf<UInt, OPERATION>(),
    val completedOperationsMap: Map<UInt, Triple<OPERATION, OperationStatus, String>> = mutableMapOf<UInt, Triple<OPERATION, OperationStatus, String>>(),
    val adHocNotifications: Map<UInt, Pair<String, Instant>> = emptyMap()
) : SubMachineOperationTrackingDataModelMarker{

    companion object {
        /**
         * Trimming happens only when the map already holds more than this, and one entry is added
         * afterwards, so the completed map holds at most 101 entries.
         */
        val MAX_COMPLETED_SIZE = 100
    }

    /**
     * Returns the new tracker together with the generated id, which callers need for
     * updateOperation and completeOperation.
     */
    fun addOperation(operation: OPERATION): Pair<SubMachineOperationTracking<OPERATION>, UInt> {
        val operationId = Random.nextUInt()
        return this.copy(runningOperationsMap = runningOperationsMap + Pair(operationId, operation)) to operationId
    }

    operator fun plus(operation: OPERATION): Pair<SubMachineOperationTracking<OPERATION>, UInt> {
        return addOperation(operation)
    }

    fun updateOperation(
        operationId: UInt,
        operationUpdate: OPERATION.() -> OPERATION
    ): SubMachineOperationTracking<OPERATION> {
        // Only running operations can be updated, and an unknown or already completed id throws.
        val runningOperation = runningOperationsMap[operationId] ?: throw RuntimeException("No operation with id $operationId when trying to update operation")
        val updatedOperation = operationUpdate(runningOperation)
        return this.copy(runningOperationsMap = runningOperationsMap + Pair(operationId, updatedOperation))
    }


    fun addAdHocNotification(notificationText: String, expiry: Instant = Instant.DISTANT_FUTURE): SubMachineOperationTracking<OPERATION> {
        // The singleOrNull call matches only when exactly one entry has this text, so the old
        // entry is replaced only then; with zero or several matches the new entry is simply added.
        val existing = adHocNotifications.entries.singleOrNull { it.value.first == notificationText }
        val notificationId = Random.nextUInt()
        return if (existing != null) {
            // The replaced notification gets a fresh id, so any id held for the old entry no
            // longer resolves.
            this.copy(adHocNotifications = adHocNotifications.minus(existing.key) + Pair(notificationId, Pair(notificationText, expiry) ))
        } else {
         this.copy(adHocNotifications = adHocNotifications + Pair(notificationId, Pair(notificationText, expiry)))
        }
    }

    fun completeOperation(
        operationId: UInt,
        status: OperationStatus,
        message: String
    ): SubMachineOperationTracking<OPERATION> {
        // An id that is not running makes the !! throw NullPointerException.
        val runningOperationType = runningOperationsMap[operationId]!!
        // For example, with 101 completed entries, takeLast keeps the last 100 in map order, and
        // the addition brings the count back to 101; with exactly 100 entries nothing is trimmed
        // and the count becomes 101.
        val completedOperationsMapLimited = if (completedOperationsMap.size > MAX_COMPLETED_SIZE) {
            completedOperationsMap.toList().takeLast(MAX_COMPLETED_SIZE).toMap()
        } else {
            completedOperationsMap
        }
        return this.copy(
            runningOperationsMap = runningOperationsMap - operationId,
            completedOperationsMap = completedOperationsMapLimited + Pair(operationId, Triple(runningOperationType, status, message))
        )
    }

    fun runningOperations(): List<OPERATION> {
        return runningOperationsMap.values.toList()
    }

    fun completedOperations(): List<Triple<OPERATION, OperationStatus, String>> {
        return completedOperationsMap.values.toList()
    }

    fun runningOperationsContain(operation: OPERATION): Boolean {
        return runningOperationsMap.containsValue(operation)
    }

    fun completedOperationsContain(operation: OPERATION): Boolean {
        return completedOperationsMap.values.map { it.first }.contains(operation)
    }

    inline fun <reified OPERATION_TYPE: OperationDescription> getRunningOperationByType(): List<OPERATION_TYPE> {
        return runningOperationsMap.values.filterIsInstance<OPERATION_TYPE>().toList()
    }

    /**
     * The class argument is not read, and the reified type alone does the filtering, returning
     * elements typed as OPERATION.
     */
    inline fun <reified OPERATION_TYPE: OperationDescription> getRunningOperationByType(operationClass: KClass<OPERATION_TYPE>): List<OPERATION> {
        return runningOperationsMap.values.filter {
            it is OPERATION_TYPE
        }.toList()
    }

    inline fun <reified OPERATION_TYPE: OperationDescription> getRunningOperationByType(operation: OPERATION_TYPE): List<OPERATION_TYPE> {
        // The enum branch is chosen only if both the argument and the first running value are
        // enums, and it then matches by constant name. For example, running values START and STOP
        // with argument START give a list holding START.
        return if (operation is Enum<*> && runningOperationsMap.values.firstOrNull() is Enum<*>) {
            runningOperationsMap.values.map { it as Enum<*> }.filter { it.name == operation.name }.map { it as OPERATION_TYPE }.toList()
        } else {
            runningOperationsMap.values.filterIsInstance<OPERATION_TYPE>().toList()
        }
    }

    inline fun <reified OPERATION_TYPE: OperationDescription> getCompletedOperationByType(): List<Triple<OPERATION, OperationStatus, String>> {
        return completedOperationsMap.values.filter { it.first is OPERATION_TYPE }.toList()
    }

    fun getCompletedOperationById(id: UInt): Triple<OPERATION, OperationStatus, String>? {
        return completedOperationsMap[id]
    }

    inline fun <reified OPERATION_TYPE: OperationDescription> getCompletedOperationByType(operation: OPERATION_TYPE): List<Triple<OPERATION, OperationStatus, String>> {
        // As with the running lookup, enum entries are matched by name, decided by inspecting only
        // the first completed entry.
        return if (operation is Enum<*> && completedOperationsMap.values.firstOrNull()?.first is Enum<*>) {
            completedOperationsMap.values.filter {
                (it.first as Enum<*>).name == operation.name
            }.toList()
        } else {
            completedOperationsMap.values.filter {
                it.first is OPERATION_TYPE
            }.toList()
        }
    }


    fun getSingleRunning(filterBlock: (OPERATION) -> Boolean): OPERATION {
        // The single call throws NoSuchElementException when nothing matches and
        // IllegalArgumentException when more than one matches.
        return runningOperationsMap.values.single {
            filterBlock(it)
        }
    }

    fun getSingleCompleted(filterBlock: (OPERATION) -> Boolean): Triple<OPERATION, OperationStatus, String> {
        return completedOperationsMap.values.single {
            filterBlock(it.first)
        }
    }

    fun runIfRunningExists(filterBlock: (OPERATION) -> Boolean, runBlock: (OPERATION) -> Unit ) {
        // Both exceptions from single are swallowed, so runBlock runs only for a unique match. The
        // same exception types thrown by runBlock itself are also swallowed.
        try {
            runBlock(getSingleRunning(filterBlock))
        } catch (exception: Exception) {
            when(exception) {
                is IllegalArgumentException, is NoSuchElementException -> {
                    //Do nothing
                }
                else -> throw exception
            }
        }
    }

    fun runIfCompletedExists(
        filterBlock: (OPERATION) -> Boolean,
        runBlock: (OPERATION, OperationStatus, String) -> Unit
    ) {
        // Same rules as runIfRunningExists, applied to completed entries, with the triple unpacked
        // into separate arguments.
        try {
            val (operation, status, message) = getSingleCompleted(filterBlock)
            runBlock(operation, status, message)
        } catch (exception: Exception) {
            when(exception) {
                is IllegalArgumentException, is NoSuchElementException -> {
                    //Do nothing
                }
                else -> throw exception
            }
        }
    }

}
