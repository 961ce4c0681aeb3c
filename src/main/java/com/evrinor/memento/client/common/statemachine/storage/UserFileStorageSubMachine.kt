package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.oauth.OAuth2Client
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.CancelOperation
import com.evrinor.common.statemachine.ClearCompletedOperations
import com.evrinor.common.statemachine.Excuse
import com.evrinor.common.statemachine.OperationAction
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.PauseOperation
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.ResumeOperation
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.SubMachine
import com.evrinor.common.statemachine.SuperState
import com.evrinor.common.statemachine.stateExtractor
import com.evrinor.identity.client.common.statemachine.NewDeviceReadyToSync
import com.evrinor.memento.client.common.component.memento_user.MementoUserManager
import com.evrinor.memento.client.common.component.sync.StoredSyncManager
import com.evrinor.memento.client.common.statemachine.memento_user.SyncComplete
import com.evrinor.memento.client.common.statemachine.memento_user.SyncFailed
import com.evrinor.memento.common.components.AccountCommunicatorExceptions
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.components.LocalStorageProvider
import com.evrinor.memento.common.components.RemoteStorageProvider
import com.evrinor.memento.common.components.toSupportedStorageProviderEnum
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCase
import kotlin.reflect.KClass
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Registers UserFileStorageSubMachine in the Kodein DI container. Each of the eight constructor
 * dependencies must already be bound elsewhere, or resolving the singleton fails at runtime.
 */
fun DI.MainBuilder.remoteStorageSubmachineDI() {
    bind {
        // Singleton, so every injection point shares one sub-machine, which is built lazily on
        // first request.
        singleton {
            // Arguments are positional, so their order must match the constructor's parameter
            // order.
            UserFileStorageSubMachine(
                instance<StateMachine>(),
                instance<OAuth2Client>(),
                instance<ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient>(),
                instance<RemoteStorageProvider>(),
                instance<LocalStorageProvider>(),
                instance<StoredSyncManager>(),
                instance<MementoUserManager>(),
                instance<EncryptionPersistor>()
            )
        }
    }
}

/**
 * Owns the storages the user added (local drives and remote accounts) and every file action on
 * them. Reducers live in the handle*Action files; slow work runs in jobs that report back with
 * further actions.
 */
class UserFileStorageSubMachine(
    superMachine: StateMachine,
    val oAuth2Client: OAuth2Client,
    val manageRemoteStorageCredentialsUseCaseClient: ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient,
    val remoteStorageProvider: RemoteStorageProvider,
    val localStorageProvider: LocalStorageProvider,
    val storedSyncManager: StoredSyncManager,
    mementoUserManager: MementoUserManager,
    persistor: EncryptionPersistor,
) : SubMachine<UserFileStorageState>(UserFileStorageState(), superMachine) {

    /**
     * Tokens with a refresh in flight; a second refresh request for one of them is skipped.
     */
    val tokensUnderRefresh: MutableSet<AuthorizationAndRefreshToken> = mutableSetOf()

    override val listeningForActionTypes: List<KClass<*>> = listOf(
        StorageAction::class,
        ResetDevice::class,
        ClearCompletedOperations::class,
        NewDeviceReadyToSync::class,
        StorageSyncRequested::class,
        SyncComplete::class,
        SyncFailed::class
    )

    companion object {
        /**
         * How long a loaded folder node counts as fresh.
         */
        val STALE_DURATION = 2.minutes

        val SuperState.userFileStorageState: UserFileStorageState by stateExtractor<UserFileStorageState>()

        // Another JVM name, as the userFileStorageState getter already compiles to
        // getUserFileStorageState(SuperState).
        @JvmName("userFileStorageStateOf")
        fun getUserFileStorageState(superState: SuperState): UserFileStorageState = superState.userFileStorageState
    }

    override fun provideStateSerializersModule(): SerializersModule = SerializersModule {
        polymorphic(State::class) {
            subclass(UserFileStorageState::class, UserFileStorageState.serializer())
        }
    }

    /**
     * The storages already added on this device are listed at start; remote ones get zero space
     * until their info is loaded.
     */
    override fun prepareInitialState(suppliedInitialState: UserFileStorageState): UserFileStorageState {
        val localStorageIds = localStorageProvider.listStorageIds()
        val remoteStorageIds = remoteStorageProvider.listStorageIds()
        val storageStates = localStorageIds.associateWith { localStorageProvider.getStorageState(it)!! } +
            remoteStorageIds.associateWith {
                val remoteRecord = remoteStorageProvider.getCurrentRecordForStorageController(it)
                IndividualStorageState(
                    it,
                    remoteRecord.remoteStorageMementoName,
                    remoteStorageProvider.getStorageController(it)!!.toSupportedStorageProviderEnum(),
                    0u,
                    0u
                )
            }
        return suppliedInitialState.copy(
            availableStorageIds = (localStorageIds + remoteStorageIds).toList(),
            individualStorageStates = storageStates
        )
    }

    override suspend fun handleAction(
        superstate: SuperState,
        substate: UserFileStorageState,
        action: Action
    ): UserFileStorageState {
        return when (action) {
            is StorageAction -> when (action) {
                is AddStorageAction -> handleAddingRemoteStorage(superstate, substate, action)
                is FileStorageAction -> handleFileStorageAction(superstate, substate, action)
                is ManageStorageAction -> handleManageStorageAction(superstate, substate, action)
                is FileTransferValidationAction -> handleTransferValidationAction(superstate, substate, action)
            }
            is OperationAction -> when (action) {
                is CancelOperation -> {
                    // The job of the operation is stopped and the operation ends as cancelled;
                    // the job's own failure handlers ignore the cancellation.
                    substate.runningJobs[action.operationId]?.cancel()
                    substate.copy(
                        runningJobs = substate.runningJobs - action.operationId,
                        operations = substate.operations.completeOperation(
                            action.operationId,
                            OperationStatus.CANCELLED,
                            EvriNorStrings.commonStrings.cancelled
                        )
                    )
                }
                // Storage jobs cannot be paused
                is PauseOperation, is ResumeOperation -> substate
            }
            is NewDeviceReadyToSync, is StorageSyncRequested -> {
                val (operations, operationId) = substate.operations.addOperation(SyncingProvidersOperation())
                // The block comes first, so this is the storage package's launcher, which turns
                // network and server failures into NetworkFailure and ServerFailure.
                launchUseCaseAndHandleExceptions(
                    {
                        syncRemoteStorageCredentials(operationId)
                    },
                    failureHandlerBlock = {
                        superMachine.process(SyncFailed(operationId, remoteStorageCredentialsFailed = true, cause = it))
                    },
                    operationId = operationId
                )
                substate.copy(operations = operations)
            }
            // Only the credentials sync started here is completed; the general sync belongs to
            // the memento user submachine.
            is SyncComplete -> if (action.remoteStorageCredentials && substate.operations.runningOperationsMap.containsKey(action.operationId)) {
                substate.copy(operations = substate.operations.completeOperation(action.operationId, OperationStatus.SUCCESS, EvriNorStrings.commonStrings.success))
            } else {
                substate
            }
            is SyncFailed -> if (action.remoteStorageCredentialsFailed && substate.operations.runningOperationsMap.containsKey(action.operationId)) {
                substate.copy(operations = substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, EvriNorStrings.commonStrings.failure))
            } else {
                substate
            }
            is ClearCompletedOperations -> substate.copy(
                operations = substate.operations.copy(
                    completedOperationsMap = emptyMap(),
                    adHocNotifications = emptyMap()
                )
            )
            is ResetDevice -> {
                substate.runningJobs.values.forEach { it.cancel() }
                remoteStorageProvider.reset()
                localStorageProvider.reset()
                tokensUnderRefresh.clear()
                UserFileStorageState()
            }
            else -> throw RuntimeException("Unexpected action $action")
        }
    }

    /**
     * Runs operation and hands its result to onSuccess. An invalid token pauses the action until
     * the token is refreshed (the action is retried afterwards under a new operation); an account
     * that has to go is removed; any other exception goes to onFail, which rethrows by default.
     */
    suspend fun <T> handleTokenExceptions(
        action: StorageAction,
        operationId: UInt? = null,
        onFail: suspend (Exception) -> Unit = { throw it },
        onSuccess: suspend (T) -> Unit = {},
        operation: suspend () -> T
    ) {
        val result = try {
            operation()
        } catch (invalidToken: AccountCommunicatorExceptions.InvalidToken) {
            logger.debug("Invalid token, refreshing it before retrying ${action::class.simpleName}")
            superMachine.process(RequestOAuthTokenRefresh(invalidToken.invalidToken.mementoStorageId, action, operationId))
            return
        } catch (removeAccount: AccountCommunicatorExceptions.RemoveAccountException) {
            notifyTokenRemoved(removeAccount)
            return
        } catch (exception: Exception) {
            onFail(exception)
            return
        }
        onSuccess(result)
    }

    /**
     * Failure handler of a move job: a cancelled job needs no report, since cancelling already
     * completed its operation.
     */
    suspend fun jobCanceled(operationId: UInt, exception: Exception) {
        if (exception !is CancellationException) {
            superMachine.process(MoveFailure(exception.message ?: EvriNorStrings.commonStrings.failure, operationId))
        }
    }

    override fun askToDestroy(currentState: SuperState): List<Excuse> {
        return listOf()
    }
}
