/*
 * Keeps track of the Memento user that belongs to this device. It reacts to identity events
 * (device registered, device ready to sync) and to its own actions, and keeps the user and its
 * tracked operations in MementoUserState. Registration builds a creation request, signs it with
 * the user key pair and sends it in a background job; the result comes back as MementoUserCreated
 * or MementoUserCreationFailed, and a failure schedules another request after two seconds. Sync
 * results stamp timestamps, and onboarding is marked done once both a general sync and a remote
 * storage credentials sync have completed. Background jobs report back by posting new actions to
 * the super machine instead of returning state.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.ClearCompletedOperations
import com.evrinor.common.statemachine.Excuse
import com.evrinor.common.statemachine.FlowExtractorDelegateProvider
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.StateExtractorDelegateProvider
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.StateMachineFlowExtractorDelegateProvider
import com.evrinor.common.statemachine.SubMachine
import com.evrinor.common.statemachine.SuperState
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine.Companion.identityState
import com.evrinor.identity.client.common.statemachine.InitialDeviceSuccessfullyRegistered
import com.evrinor.identity.client.common.statemachine.NewDeviceOnboardingDone
import com.evrinor.identity.client.common.statemachine.NewDeviceReadyToSync
import com.evrinor.memento.client.common.component.memento_user.MementoUserManager
import com.evrinor.memento.client.common.component.sync.StoredSyncManager
import com.evrinor.memento.common.usecase.user.MementoUserCreationRecord
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequest
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequestWithPublicKey
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCase
import kotlin.reflect.KClass
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Sub-machine holding MementoUserState inside the super machine; the manager persists the user
 * across restarts, and the use case clients are called from background jobs.
 */
class MementoUserSubMachine(
    superMachine: StateMachine,
    private val clientKeyManagement: ClientKeyManagement,
    internal val mementoUserCrudUseCase: MementoUserCrudUseCase.MementoUserCrudUseCaseClient,
    internal val mementoUserSyncUseCase: MementoUserSyncUseCase.MementoUserSyncUseCaseClient,
    internal val mementoSyncManager: StoredSyncManager,
    internal val mementoUserManager: MementoUserManager,
): SubMachine<MementoUserState>(
    MementoUserState(),
    superMachine
) {
    /**
     * Only these action types are routed here, and handleAction throws for anything else.
     * SyncComplete and SyncFailed are matched inside handleMementoUserAction, which takes a
     * MementoUserAction, so they arrive through the MementoUserAction branch.
     */
    override val listeningForActionTypes: List<KClass<*>> = listOf(
        MementoUserAction::class,
        InitialDeviceSuccessfullyRegistered::class,
        NewDeviceReadyToSync::class,
        SyncComplete::class,
        SyncFailed::class,
        ClearCompletedOperations::class,
        ResetDevice::class
    )

    /**
     * Extension properties that pull MementoUserState out of a StateMachine, a SuperState or a
     * Flow of SuperState, all keyed by the simple class name of MementoUserState.
     */
    companion object {
        val StateMachine.mementoUserStateFlow by StateMachineFlowExtractorDelegateProvider(
            MementoUserState::class.simpleName ?: throw RuntimeException("Anonymous class"),
            extractor = MementoUserStateMachineExtractor
        )

        val SuperState.mementoUserState by StateExtractorDelegateProvider(
            MementoUserState::class.simpleName ?: throw RuntimeException("Anonymous class"),
            extractor = MementoUserStateExtractor
        )

        val Flow<SuperState>.mementoUserStateFlow by FlowExtractorDelegateProvider(
            MementoUserState::class.simpleName ?: throw RuntimeException("Anonymous class"),
            extractor = MementoUserStateFlowExtractor
        )
    }

    /**
     * Registers MementoUserState as a polymorphic subclass of State, so it can be serialized as
     * part of the super state.
     */
    override fun provideStateSerializersModule(): SerializersModule = SerializersModule {
        polymorphic(State::class) {
            subclass(MementoUserState::class, MementoUserState.Companion.serializer())
        }
    }

    /**
     * Loads the persisted user into the supplied state when the manager reports one as registered;
     * otherwise the supplied state is returned as it is.
     */
    override fun prepareInitialState(suppliedInitialState: MementoUserState): MementoUserState {
        super.prepareInitialState(suppliedInitialState)
        val stateWithMementoUser = if (mementoUserManager.isMementoUserRegistered()) {
            suppliedInitialState.copy(
                mementoUser = mementoUserManager.retrieveMementoUser()
            )
        } else {
            suppliedInitialState
        }


        return stateWithMementoUser
    }

    /**
     * Reconciles the stored user with the identity state once the whole machine is ready. A user
     * without a registered device is cleared from the manager. A registered device without a user
     * triggers a registration request.
     */
    override fun stateMachineReady(initialState: SuperState) {
        val superState = superState()
        if (!superState.identityState.deviceRegistered && superState.mementoUserState.mementoUser != null) {
            mementoUserManager.reset()
        }
        if (superState.mementoUserState.mementoUser == null && superState().identityState.deviceRegistered) {
            // The request is posted from a launched job, not processed inside this callback.
            launchInSubMachineScope {
                superMachine.process(RequestRegistrationWithCurrentDevice)
            }
        }
    }

    /**
     * Top-level dispatch. Every branch either returns the new substate or throws; actions it does
     * not recognise end in the RuntimeException.
     */
    override suspend fun handleAction(
        superstate: SuperState,
        substate: MementoUserState,
        action: Action
    ): MementoUserState {
        when (action) {
            is MementoUserAction -> return handleMementoUserAction(substate, superstate, action)
            is InitialDeviceSuccessfullyRegistered -> {
                // A freshly registered device always triggers a registration request. The user
                // stays in state only if the manager still has it persisted.
                launchInSubMachineScope {
                    superMachine.process(RequestRegistrationWithCurrentDevice)
                }
                return if (mementoUserManager.isMementoUserRegistered()) substate else substate.copy(mementoUser = null)
            }
            is NewDeviceReadyToSync -> {
                // addOperation returns the updated operations and a new id. The id is passed to
                // the job so that the SyncComplete or SyncFailed that follows can complete the
                // same operation.
                val (operations, operationId) = substate.operations.addOperation(MementoUserOperationType.REQUESTING_USER_SYNC)
                logger.debug("Starting global sync")

                // Turns a use-case exception into a SyncFailed for this operation, with the flag
                // values shown and the underlying exception attached.
                val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = {
                    superMachine.process(
                        SyncFailed(
                            operationId,
                            false,
                            true,
                            it.getException()
                        )
                    )
                }
                // The same failure block serves both as the use-case error handler and as the job
                // completion handler.
                launchInSubMachineScope {
                    launchUseCaseAndHandleExceptions(
                        this@MementoUserSubMachine,
                        { handleSyncState(action, operationId) },
                        failureHandlerBlock,
                        null
                    )
                }.invokeOnCompletion(
                    JobCompletionHandler(
                        this@MementoUserSubMachine,
                        failureHandlerBlock
                    )
                )
                // Returns at once with the operation recorded as running; the job's result arrives
                // later as a separate action.
                return substate.copy(operations = operations)
            }
            is ClearCompletedOperations -> {
                // Drops every completed operation and keeps only running operations started less
                // than one day ago. For example, an operation started 23 hours ago survives, while
                // one started 25 hours ago is pruned.
                val removedCompletedOperations = substate.operations.copy(
                    completedOperationsMap = emptyMap()
                )
                val now = Clock.System.now()
                val updatedOperations = removedCompletedOperations.copy(
                    runningOperationsMap =  substate.operations.runningOperationsMap.filter {
                        it.value.timeStarted + 1.toDuration(DurationUnit.DAYS) > now
                    }
                )
                return substate.copy(operations = updatedOperations)
            }
            is ResetDevice -> {
                // Both persisted stores are cleared before a fresh default state replaces the
                // current one.
                mementoUserManager.reset()
                mementoSyncManager.reset()
                logger.debug("Reseet device requested, clearing memento state!")
                return MementoUserState()
            }
            else -> throw RuntimeException("Unexpected action $action")
        }
    }

    /**
     * Handles this sub-machine's own actions. Long-running work is launched in jobs that post
     * follow-up actions, and the returned substate only records operations or results.
     */
    private suspend fun handleMementoUserAction(substate: MementoUserState, superstate: SuperState, action: MementoUserAction): MementoUserState {
        when (action) {
            is RequestRegistrationWithCurrentDevice -> {
                // Registration requires that no user exists yet and that the device is registered;
                // violating either precondition throws.
                if (substate.mementoUser != null) {
                    throw RuntimeException("User already exists")
                } else if (!superstate.identityState.deviceRegistered) {
                    throw RuntimeException("No registered device")
                } else {
                    val (operations, operationId) = substate.operations.addOperation(MementoUserOperationType.REQUESTING_USER_CREATION)
                    // Relies on currentDevice being set whenever deviceRegistered is true; if it
                    // is null, the non-null assertion throws here.
                    val registeringDevice = superstate.identityState.currentDevice!!
                    val mementoUserCreationRequest = MementoUserCreationRequest(
                        registeringDevice,
                        Clock.System.now()
                    )
                    val keyPair = clientKeyManagement.provideUserKeyPair()!!
                    val signingKey = keyPair.secretKey
                    // The signature covers exactly this cryptoJson encoding of the request.
                    // Anything verifying it must decode the same string with the same serializer.
                    val dataToBeSignedAsString = cryptoJson.encodeToString(
                        MementoUserCreationRequest.serializer(),
                        mementoUserCreationRequest
                    )
                    val signedRequest = CryptoSignature.signString(
                        dataToBeSignedAsString,
                        signingKey
                    ) as SignedData<MementoUserCreationRequest>
                    // The signed request is paired with the device's user public key, which is
                    // used to check the signature.
                    val requestWithPublicKey = MementoUserCreationRequestWithPublicKey(
                        registeringDevice.userPublicKey,
                        signedRequest
                    )
                    // On failure the error message is forwarded; an exception without a message
                    // forwards its string form instead.
                    val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = {
                        superMachine.process(MementoUserCreationFailed(operationId, it.getException().message ?: it.getException().toString()))
                    }
                    launchInSubMachineScope {

                        launchUseCaseAndHandleExceptions(
                            this@MementoUserSubMachine,
                            { requestMementoUserCreation(requestWithPublicKey, operationId) },
                            failureHandlerBlock,
                            null
                        )
                    }.invokeOnCompletion(
                        JobCompletionHandler(
                            this@MementoUserSubMachine,
                            failureHandlerBlock
                        )
                    )
                    // The operation stays running until MementoUserCreated or
                    // MementoUserCreationFailed completes it by id.
                    return substate.copy(operations = operations)
                }
            }
            is MementoUserCreated -> {
                // The creation record is verified against the server's public key before it is
                // decoded. The user is then persisted, put into state, and its operation is
                // completed as SUCCESS.
                val stringData = CryptoSignature.verifyAndReturnDataAsString(
                    action.mementoUserCreationRecord,
                    action.signingServerPublicKey
                )
                val decoded = cryptoJson.decodeFromString(MementoUserCreationRecord.serializer(), stringData)
                mementoUserManager.storeMementoUser(decoded.mementoUser)
                return substate.copy(
                    mementoUser = decoded.mementoUser,
                    operations = substate.operations.completeOperation(
                        action.operationId,
                        OperationStatus.SUCCESS,
                        ""
                    )
                )
            }
            is MementoUserCreationFailed -> {
                // Each failure schedules a new registration request after 2000 ms, so attempts
                // repeat for as long as failures keep coming. Once a user exists, the next request
                // throws "User already exists".
                launchInSubMachineScope {
                    delay(2000)
                    superMachine.process(RequestRegistrationWithCurrentDevice)
                }
                return substate.copy(
                    operations = substate.operations.completeOperation(
                        action.operationId,
                        OperationStatus.FAILURE,
                        ""
                    )
                )
            }
            RetrieveMementoUser -> {
                // The user of the registered device is fetched from the server in a job; the
                // MementoUserRetrieved that follows stores it and puts it into state.
                val userId = superstate.identityState.currentDevice!!.userId
                // Errors from this lookup are passed to a no-op failure block, so a failed
                // retrieval leaves the state unchanged.
                launchInSubMachineScope {
                    launchUseCaseAndHandleExceptions(
                        this@MementoUserSubMachine,
                        { superMachine.process(MementoUserRetrieved(mementoUserCrudUseCase.getMementoUser(userId))) },
                        { NoOpUseCaseFailureBlock()(it) },
                        null
                    )
                }
                return substate
            }
            is MementoUserRetrieved -> {
                // Persists the retrieved user before exposing it in state, so the user can be
                // restored by prepareInitialState.
                mementoUserManager.storeMementoUser(action.mementoUser)
                return substate.copy(mementoUser = action.mementoUser)
            }
            is SyncComplete -> {
                // If generalSync is set, it wins over remoteStorageCredentials; if neither flag is
                // set, the action throws.
                var updatedSubstate = if (action.generalSync) {
                    substate.copy(lastGeneralSyncAt = Clock.System.now())
                } else if (action.remoteStorageCredentials) {
                    substate.copy(lastRemoteStorageCredentialsSync = Clock.System.now())
                } else {
                    throw RuntimeException("Unreachable")
                }
                // Onboarding completes once both timestamps have moved off DISTANT_PAST. For
                // example, a general sync alone leaves the credentials timestamp at DISTANT_PAST,
                // so nothing happens; a later credentials sync sets onboardingDone, refreshes
                // lastGeneralSyncAt and posts NewDeviceOnboardingDone. The onboardingDone check
                // keeps that event from being posted again.
                if (updatedSubstate.lastGeneralSyncAt != Instant.DISTANT_PAST &&
                    updatedSubstate.lastRemoteStorageCredentialsSync != Instant.DISTANT_PAST &&
                    updatedSubstate.onboardingDone == false) {
                    logger.debug("Onboarding done")
                    updatedSubstate = updatedSubstate.copy(
                        onboardingDone = true,
                        lastGeneralSyncAt = Clock.System.now()
                    )
                    launchInSubMachineScope {
                        superMachine.process(NewDeviceOnboardingDone)
                    }
                } else {
                    logger.debug("Onboarding not done yet ${updatedSubstate.lastGeneralSyncAt} ${updatedSubstate.lastRemoteStorageCredentialsSync}")
                }
                // Only a general sync completes a tracked operation; a credentials sync just
                // updates its timestamp.
                return if (action.generalSync) {
                    updatedSubstate.copy(
                        operations = updatedSubstate.operations.completeOperation(
                            action.operationId,
                            OperationStatus.SUCCESS,
                            ""
                        )
                    )
                } else {
                    updatedSubstate
                }
            }
            is SyncFailed -> {
                // Only general sync failures are recorded, and only while the operation is still
                // running. A late or duplicate failure for an id that has already been completed
                // or pruned leaves the operations unchanged.
                return if (action.generalSyncFailed) {
                    val operationReference = if (substate.operations.runningOperationsMap.contains(action.operationId)) {
                        substate.operations.completeOperation(action.operationId, OperationStatus.FAILURE, "")
                    } else {
                        substate.operations
                    }
                    substate.copy(operations = operationReference)
                } else {
                    substate
                }
            }
        }
    }

    /**
     * Returns no excuses, so this sub-machine raises no objection to being destroyed.
     */
    override fun askToDestroy(currentState: SuperState): List<Excuse> {
        return listOf()
    }
}

/**
 * Binds the sub-machine as a singleton. Each instance() is resolved by the type of the matching
 * constructor parameter.
 */
fun DI.MainBuilder.mementoUserSubmachineDI() {
    bind {
        singleton {
            MementoUserSubMachine(
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance()
            )
        }
    }
}
