/*
 * Mirrors UserFileStorageState as a kotlinx-serializable data class, so that state can be written
 * and read through this type. The companion's fromOriginal builds a clone from a live state, and
 * toOriginal turns a clone back into a UserFileStorageState. Both pass every one of the thirteen
 * fields through unchanged. Fields marked @Transient are left out when the clone is encoded, so a
 * round trip through encoded form keeps only the persisted fields.
 */
package com.evrinor.generated.serialization.versioned.memento_client

import com.evrinor.common.statemachine.SubMachineOperationTracking
import com.evrinor.memento.client.common.statemachine.storage.ConsumableScrollRequest
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.RemoteStorageOperationType
import com.evrinor.memento.client.common.statemachine.storage.SearchResultsOrFailure
import com.evrinor.memento.client.common.statemachine.storage.StorageIdTypeAndDisplayName
import com.evrinor.memento.client.common.statemachine.storage.SyncedChange
import com.evrinor.memento.client.common.statemachine.storage.TransferProblemsAndSolutions
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.file_validation.FileOperationProblem
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.coroutines.Job
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class VersionedSerializationGeneratedUserFileStorageState(
  val availableStorageIds: List<String> = listOf(),
  val individualStorageStates: Map<String, IndividualStorageState> = mapOf(),
  val loadedFoldersMap: Map<String, PresentableFileItemNode> = mapOf(),
  val loadedFoldersActionMap: Map<String, PresentableFileItemNode> = mapOf(),
  val syncedChangesToReview: List<SyncedChange> = listOf(),
  val sourceProblemMap: Map<UInt, List<UIFileActionProblem>> = mapOf(),
  val transferProblemMap: Map<UInt, TransferProblemsAndSolutions> = mapOf(),
  @Transient
  val filteredSearchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure> = mapOf(),
  @Transient
  val unfilteredSearchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure> = mapOf(),
  @Transient
  val renameOrCreateFolderProblemMap: Map<UInt, List<FileOperationProblem>> = mapOf(),
  @Transient
  val scrollToRequest: ConsumableScrollRequest? = null,
  @Transient
  val runningJobs: Map<UInt, Job> = mapOf(),
  val operations: SubMachineOperationTracking<RemoteStorageOperationType> =
  SubMachineOperationTracking(
  MementoStrings.mementoUserStorageSubMachineStrings.operationsLabel,
    ),
) : DataClassClone<UserFileStorageState>{

  override fun toOriginal(): UserFileStorageState {
    // Arguments are passed by position, so their order must follow UserFileStorageState's
    // constructor. The pairs loadedFoldersMap/loadedFoldersActionMap and
    // filteredSearchResults/unfilteredSearchResults have the same types, so a reordering would
    // still compile but would silently swap their contents.
    val original = UserFileStorageState(
  availableStorageIds,
individualStorageStates,
loadedFoldersMap,
loadedFoldersActionMap,
syncedChangesToReview,
sourceProblemMap,
transferProblemMap,
filteredSearchResults,
unfilteredSearchResults,
renameOrCreateFolderProblemMap,
scrollToRequest,
runningJobs,
operations,
    )
      return original
  }

  /**
   * Implementing the creator on the companion lets callers pass the type name itself wherever a
   * DataClassCloneCreator for UserFileStorageState is expected.
   */
  companion object :
     DataClassCloneCreator<UserFileStorageState> {
    override fun fromOriginal(original: UserFileStorageState): VersionedSerializationGeneratedUserFileStorageState {
      // Named arguments make this direction immune to reordering. The clone holds the same
      // collection, job and tracker references as the original rather than copies of them.
      val clone = VersionedSerializationGeneratedUserFileStorageState(
          availableStorageIds = original.availableStorageIds,
individualStorageStates = original.individualStorageStates,
loadedFoldersMap = original.loadedFoldersMap,
loadedFoldersActionMap = original.loadedFoldersActionMap,
syncedChangesToReview = original.syncedChangesToReview,
sourceProblemMap = original.sourceProblemMap,
transferProblemMap = original.transferProblemMap,
filteredSearchResults = original.filteredSearchResults,
unfilteredSearchResults = original.unfilteredSearchResults,
renameOrCreateFolderProblemMap = original.renameOrCreateFolderProblemMap,
scrollToRequest = original.scrollToRequest,
runningJobs = original.runningJobs,
operations = original.operations,
      )
      return clone
    }

  }
}
