/*
 * Mirrors UserFileStorageState as a kotlinx.serialization data class, so that a storage state, or
 * its absence, can be encoded and decoded. fromOriginal in the companion moves every field from a
 * state into this class, and toOriginal moves them back, so the two calls form a round trip.
 * Fields marked @Transient are skipped when encoding and return as their defaults after decoding,
 * so only the other fields survive a trip through the serialized form.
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
public data class VersionedSerializationGeneratedUserFileStorageStateNullable(
	val availableStorageIds: List<String> = emptyList(),
	val individualStorageStates: Map<String, IndividualStorageState> = emptyMap(),
	val loadedFoldersMap: Map<String, PresentableFileItemNode> = emptyMap(),
	val loadedFoldersActionMap: Map<String, PresentableFileItemNode> = emptyMap(),
	val syncedChangesToReview: List<SyncedChange> = emptyList(),
	val sourceProblemMap: Map<UInt, List<UIFileActionProblem>> = emptyMap(),
	val transferProblemMap: Map<UInt, TransferProblemsAndSolutions> = emptyMap(),
	@Transient val filteredSearchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure> = emptyMap(),
	@Transient val unfilteredSearchResults: Map<StorageIdTypeAndDisplayName, SearchResultsOrFailure> = emptyMap(),
	@Transient val renameOrCreateFolderProblemMap: Map<UInt, List<FileOperationProblem>> = emptyMap(),
	@Transient val scrollToRequest: ConsumableScrollRequest? = null,
	@Transient val runningJobs: Map<UInt, Job> = emptyMap(),
	val operations: SubMachineOperationTracking<RemoteStorageOperationType> = SubMachineOperationTracking(
			MementoStrings.mementoUserStorageSubMachineStrings.operationsLabel
	),
) : DataClassClone<UserFileStorageState?> {
	/**
	 * Passes each field unchanged into a new UserFileStorageState. The declared return type is
	 * nullable, but this method always returns a non-null state.
	 */
	override fun toOriginal(): UserFileStorageState? = UserFileStorageState(
		availableStorageIds = availableStorageIds,
		individualStorageStates = individualStorageStates,
		loadedFoldersMap = loadedFoldersMap,
		loadedFoldersActionMap = loadedFoldersActionMap,
		syncedChangesToReview = syncedChangesToReview,
		sourceProblemMap = sourceProblemMap,
		transferProblemMap = transferProblemMap,
		filteredSearchResults = filteredSearchResults,
		unfilteredSearchResults = unfilteredSearchResults,
		renameOrCreateFolderProblemMap = renameOrCreateFolderProblemMap,
		scrollToRequest = scrollToRequest,
		runningJobs = runningJobs,
		operations = operations,
	)

	/**
	 * Lets callers build this class from a nullable UserFileStorageState.
	 */
	public companion object : DataClassCloneCreator<UserFileStorageState?> {
		// A null original gives null, not an instance with default fields, so an absent state
		// stays absent. Otherwise all thirteen fields are assigned from the original as they are.
		// The @Transient values stay in memory on this instance until it is encoded.
		public override fun fromOriginal(original: UserFileStorageState?): VersionedSerializationGeneratedUserFileStorageStateNullable? = if (original == null) null else VersionedSerializationGeneratedUserFileStorageStateNullable(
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
	}
}
