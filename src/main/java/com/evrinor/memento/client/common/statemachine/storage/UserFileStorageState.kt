/*
 * Holds the immutable state of the user file storage sub-machine. This covers storages, loaded
 * folder trees, search results, problem maps keyed by UInt, running coroutine jobs and operation
 * tracking. Changes are made by copying. updateOperations swaps only the operation tracking, and
 * diff encodes two states with diffJson and compares their JSON objects into a log block. The
 * sealed marker interface lets the upgrader turn stored marker data back into this class.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.HasOperations
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.SubMachineOperationTracking
import com.evrinor.generated.serialization.versioned.memento_client.UserFileStorageStateDataModelMarkerSerializer
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.utils.logging.Diffable
import com.evrinor.utils.logging.compareJsonObjects
import com.evrinor.utils.logging.diffJson
import kotlinx.coroutines.Job
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Serialization goes through the serializer for the data-model marker, not one generated for this
 * class alone.
 */
@Serializable(with = UserFileStorageStateDataModelMarkerSerializer::class)
data class UserFileStorageState(
    val availableStorageIds: List<String> = listOf(),
    val individualStorageStates: Map<String, IndividualStorageState> = mapOf(),
    val loadedFoldersMap: Map<String, PresentableFileItemNode> = mapOf(),
    val loadedFoldersActionMap: Map<String, PresentableFileItemNode> = mapOf(),
    val syncedChangesToReview: List<SyncedChange> = listOf(),
    val sourceProblemMap: Map<UInt, List<UIFileActionProblem>> = mapOf(),
    val transferProblemMap: Map<UInt, TransferProblemsAndSolutions> = mapOf(),
    val filteredSearchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure> = mapOf(),
    val unfilteredSearchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure> = mapOf(),
    val renameOrCreateFolderProblemMap: Map<UInt, List<FileOperationProblem>> = mapOf(),
    val scrollToRequest: ConsumableScrollRequest? = null,
    @Serializable(MementoJobMapSerializer::class)
    val runningJobs: Map<UInt, Job> = mapOf(),
    override val operations: SubMachineOperationTracking<RemoteStorageOperationType> = SubMachineOperationTracking<RemoteStorageOperationType>(
        MementoStrings.mementoUserStorageSubMachineStrings.operationsLabel
    )
) : State, HasOperations<RemoteStorageOperationType, UserFileStorageState>, Diffable<UserFileStorageState>,
    UserFileStorageStateDataModelMarker {

    companion object {}

    /**
     * Returns a copy with only operations replaced. Because of generic erasure, the cast checks
     * only that the argument is a SubMachineOperationTracking, not its type argument.
     */
    override fun updateOperations(newOperations: SubMachineOperationTracking<*>): UserFileStorageState {
        return this.copy(operations = newOperations as SubMachineOperationTracking<RemoteStorageOperationType>)
    }

    /**
     * Encodes other first and this second, so the comparison runs from the other state to this
     * one.
     */
    override fun diff(other: UserFileStorageState, indent: Int): String {
        val serialized1: JsonElement = diffJson.encodeToJsonElement(serializer(), other)
        val serialized2: JsonElement = diffJson.encodeToJsonElement(serializer(), this)

        // Both states must encode to JSON objects; any other shape makes diff throw instead of
        // returning text.
        if (serialized1 is JsonObject && serialized2 is JsonObject) {
            return buildString {
                // The header names the runtime class of other, which a data class always has a
                // simple name for.
                appendLine(other::class.simpleName!!)
                appendLine("======= DIFF START =======")
                val diff = compareJsonObjects(serialized1, serialized2, 0)
                appendLine("Diff: $diff")
                appendLine("======= DIFF END   =======")

            }
        } else {
            throw RuntimeException("Cant diff")
        }
    }
}
