/*
 * Manages the identity part of a larger state machine and keeps its own IdentityState there. On
 * start, prepareInitialState checks the stored device ticket through ClientKeyManagement. A
 * placeholder, expired or badly chained ticket triggers a RequestNewTicket dispatched from the
 * sub-machine scope. handleAction sends each identity action group to its handler and marks the
 * action processed once the handler returns, and it handles reset, serialization failure, clearing
 * and ad-hoc message actions directly. A flag for whether the user saw the permission rationale is
 * stored encrypted through the persistor and copied into the state of unregistered devices.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.encryptedWhenPersisted
import com.evrinor.common.model.crypto.InvalidServerIdentityChain
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.model.crypto.validateAndGetLastPublicKey
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.ClearCompletedOperations
import com.evrinor.common.statemachine.Excuse
import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.State
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.SubMachine
import com.evrinor.common.statemachine.SuperState
import com.evrinor.common.statemachine.flowExtractor
import com.evrinor.common.statemachine.stateExtractor
import com.evrinor.common.statemachine.stateMachineExtractor
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.generated.serialization.versioned.identity_client.UserSawRationaleHolderDataFamilySerializer
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import com.evrinor.identity.common.usecase.devices.ModifyDeviceUseCase
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase
import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import com.evrinor.utils.versioning.DataModelMarker
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * Holds the use-case clients that the action handlers call, and the persistor that backs the
 * rationale flag; with no state supplied, it starts from a default IdentityState.
 */
class IdentitySubMachine(
    superMachine: StateMachine,
    val clientKeyManagement: ClientKeyManagement,
    val registrationUseCase: PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseClient,
    val addDeviceUseCase: AddDeviceUseCase.AddDeviceUseCaseClient,
    val clientRefreshEvriNorTicketUseCase: RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseClient,
    val getDeviceUseCase: GetDevicesUseCase.GetDevicesUseCaseClient,
    val modifyDeviceUseCase: ModifyDeviceUseCase.ModifyDeviceUseCaseClient,
    val getUserEmailUseCase: GetUserEmailUseCase.GetUserEmailUseCaseClient,
    val accountDeletionUseCase: AccountDeletionUseCase.AccountDeletionUseCaseClient,
    persistor: EncryptionPersistor,
    initialState: IdentityState = IdentityState()

): SubMachine<IdentityState>(initialState, superMachine) {

    /**
     * Sealed family of persisted rationale-flag versions, read through the generated family
     * serializer.
     */
    sealed interface UserSawRationaleHolderDataFamily : DataModelMarker

    object UserSawRationaleHolderUpgrader {
        fun upgrade(data: UserSawRationaleHolderDataFamily): UserSawRationaleHolder {
            // UserSawRationaleHolder is the only member of the family, so the when is exhaustive
            // and the upgrade returns the value unchanged.
            return when (data) {
                is UserSawRationaleHolder -> data
            }
        }
    }

    @Serializable(with = UserSawRationaleHolderDataFamilySerializer::class)
    data class UserSawRationaleHolder(val sawRationale: Boolean) : UserSawRationaleHolderDataFamily

    /**
     * Read and written through the encrypted persistor under the family serializer; until a value
     * is stored it reads as UserSawRationaleHolder(false).
     */
    var userSawPermissionRationale: UserSawRationaleHolder by encryptedWhenPersisted(
        persistor,
        initialValue = { UserSawRationaleHolder(false) },
        specificSerializer = UserSawRationaleHolderDataFamilySerializer
    )

    /**
     * Actions of these types are routed to this sub-machine, and handleAction throws for any type
     * it does not match.
     */
    override val listeningForActionTypes: List<KClass<*>> = listOf(
        IdentityAction::class,
        ClearCompletedOperations::class,
        ResetDevice::class,
        NetworkFailure::class,
        ShowAdHocMessage::class,
        SerializationFailure::class
    )


    /**
     * Registers IdentityState as a polymorphic subclass of State, so a super state holding it can
     * be serialized.
     */
    override fun provideStateSerializersModule(): SerializersModule {
        return SerializersModule {
            polymorphic(State::class) {
                subclass(IdentityState::class, IdentityState.serializer())
            }
        }
    }

    /**
     * For a registered device, the ticket check only schedules renewal work; the returned state is
     * marked registered with the current device, whatever the ticket outcome.
     */
    override fun prepareInitialState(suppliedInitialState: IdentityState): IdentityState {
        return if (clientKeyManagement.isDeviceRegistered()) {
            // isDeviceRegistered returning true is taken to mean a current device exists; a null
            // here throws a NullPointerException.
            val currentDevice = clientKeyManagement.provideCurrentDevice()!!
            currentDevice.deviceIdentityChain
            val currentTicket = currentDevice.evriNorIdentityTicket
            if (currentTicket == EvriNorIdentityTicket.PLACEHOLDER_TICKER) {
                // Dispatched in the sub-machine scope, so this method returns its state without
                // waiting for the new ticket.
                launchInSubMachineScope {
                    superMachine.process(RequestNewTicket)
                }
            } else {
                try {
                    val signedTicket = currentTicket.signedTicket
                    val postalNodeChain = currentTicket.signerChain
                    val clientRootKey = clientKeyManagement.provideRootPublicKey()

                    // Walks the signer chain from the client root key and yields the last node's
                    // key; a broken chain throws InvalidServerIdentityChain.
                    val lastNodePublicKey: SignaturePublicKey =
                        postalNodeChain.validateAndGetLastPublicKey(clientRootKey)
                    // The ticket is verified against that last node key, and its signed payload
                    // comes back as a JSON string.
                    val verifiedAndUnpackedTicket =
                        CryptoSignature.verifyAndReturnDataAsString(
                            signedTicket,
                            lastNodePublicKey
                        )

                    val validityAndChain = cryptoJson.decodeFromString(
                        TicketValidityAndChain.serializer(), verifiedAndUnpackedTicket
                    )
                    // For example, a validUntil one minute before Clock.System.now() counts as
                    // expired and requests a new ticket; an equal instant does not.
                    if (validityAndChain.validUntil < Clock.System.now()) {
                        //Ticket is expired, renew
                        launchInSubMachineScope {
                            superMachine.process(RequestNewTicket)
                        }
                    }
                } catch (exception: InvalidServerIdentityChain) {
                    // Only InvalidServerIdentityChain is caught here, so any other exception from
                    // verification or decoding leaves prepareInitialState.
                    launchInSubMachineScope {
                        superMachine.process(RequestNewTicket)
                    }
                }
            }
            // The current device is read again from key management rather than reusing the value
            // held above.
            suppliedInitialState.copy(
                deviceRegistered = true,
                currentDevice = clientKeyManagement.provideCurrentDevice()
            )
        } else {
            // Unregistered devices keep the supplied state and only take over the persisted
            // rationale flag.
            suppliedInitialState.copy(userSawRationale = userSawPermissionRationale.sawRationale)
        }
    }

    override suspend fun handleAction(
        superstate: SuperState,
        substate: IdentityState,
        action: Action
    ): IdentityState {
        logger.debug("Handling: ${action::class.simpleName}")
        // Each branch returns the new substate; the super machine is given that returned value and
        // never a mutated input.
        return when(action) {
            is IdentityAction -> when (action) {
                is IdentityAddingNewDeviceAction -> {
                    val processedIdentitySubstate = handleAddingNewDevice(superstate, substate, action)
                    // Marking happens only after the handler returns, so an exception in the
                    // handler leaves the action unmarked.
                    action.markAsProcessed()
                    processedIdentitySubstate
                }

                is IdentityRegistrationAction -> {
                    val processedIdentitySubstate = handleRegistrationAction(superstate, substate, action)
                    action.markAsProcessed()
                    processedIdentitySubstate
                }

                is IdentityDeviceOperationAction -> {
                    val processedIdentitySubstate = handleDeviceOperationAction(superstate, substate, action)
                    action.markAsProcessed()
                    processedIdentitySubstate
                }

                is IdentityUserOperationAction -> {
                    val processedIdentitySubstate = handleUserOperationAction(superstate, substate, action)
                    action.markAsProcessed()
                    processedIdentitySubstate
                }
            }

            is ResetDevice -> {
                logger.debug("Reseting device, clearing identity state!")
                // Key material is reset first, and a fresh default IdentityState replaces every
                // field, operations included.
                clientKeyManagement.reset()
                IdentityState()
            }

            is SerializationFailure -> {
                substate.copy(
                    serializationFailure = true
                )
            }

            is ClearCompletedOperations ->  {
                // Only completed operations and ad-hoc notifications are dropped; running
                // operations stay, so askToDestroy still sees them.
                val updatedOperations = substate.operations.copy(
                    completedOperationsMap = emptyMap(),
                    adHocNotifications = emptyMap()
                )
                substate.copy(
                    operations = updatedOperations
                )
            }

            is ShowAdHocMessage -> {
                // addAdHocNotification builds a new operations value that replaces the old one in
                // the copied substate.
                val withAdHocNotification = substate.operations.addAdHocNotification(action.message)
                substate.copy(
                    operations = withAdHocNotification
                )
            }
            else -> {
                // Any listened-for action type not matched above ends here, and the resulting
                // exception leaves handleAction.
                throw RuntimeException("Not handling action $action")
            }
        }

    }

    /**
     * Returns one Excuse per running operation, named after that operation; with none running, the
     * list is empty and nothing blocks destruction.
     */
    override fun askToDestroy(currentState: SuperState): List<Excuse> {
        // One deferred is created per call and shared by every excuse in the returned list.
        val completable = CompletableDeferred<Unit>()
        // The substate is looked up by the same key the super state stores it under.
        val state  = (currentState.submachineStates[submachineStateIdentifier]!! as IdentityState)
        // The excuse order follows the iteration order of runningOperationsMap.values.
        return state.operations.runningOperationsMap.values.map {
            Excuse(
                it.name,
                completable
            )
        }
    }



    /**
     * Extension properties that read the IdentityState slice out of a state machine, a super state
     * or a flow of super states.
     */
    companion object {
        val StateMachine.identityStateFlow: Flow<IdentityState> by stateMachineExtractor<IdentityState>()

        val SuperState.identityState: IdentityState by stateExtractor<IdentityState>()

        val Flow<SuperState>.identityStateFlow: Flow<IdentityState> by flowExtractor<IdentityState>()

        // Same value as the identityState property for callers that pass the super state; the JVM
        // name keeps it apart from that property's getter.
        @JvmName("identityStateOf")
        fun getIdentityState(superState: SuperState): IdentityState = superState.identityState
    }
}
